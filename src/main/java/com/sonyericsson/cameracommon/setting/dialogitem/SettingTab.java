package com.sonyericsson.cameracommon.setting.dialogitem;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.setting.dialog.SettingAdapter;
import com.sonyericsson.cameracommon.setting.settingitem.SettingItem;

/**
 * This is the class where a tab of the "setting tab" Dialog are settled.
 */
public class SettingTab extends SettingDialogItem {

    /**
     * Built once in the constructor; update() only rebinds data and sizes on these same views and
     * never re-inflates.
     */
    private final ViewHolder mHolder;

    /**
     * The view holder pattern.
     */
    private static class ViewHolder {
        /**
         * The container view of the icon and background image of this item. It
         * is also used as view of this item.
         */
        View mContainer;

        /**
         * The background view of this item.
         */
        View mBackground;

        /**
         * The icon view of this item.
         */
        ImageView mImage;

        /**
         * The image view of left edge of background image of tab.
         */
        View mTabBackgroundLeft;

        /**
         * The image view of middle of background image of tab.
         */
        View mTabBackgroundMiddle;

        /**
         * The image view of right edge background image of tab.
         */
        View mTabBackgroundRight;
    }

    /**
     * One listener instance is shared across every update(), so rebinding does not allocate a new
     * one.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignore clicks while the view of this tab is not shown.
            if (getView().isShown()) {
                select(getItem());
            }
        }
    };

    /**
     * Constructor.
     *
     * @param context The context used to inflate the layout.
     * @param item The setting item for this dialog item.
     */
    public SettingTab(Context context, SettingItem item) {
        super(item);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mHolder = new ViewHolder();
        // Inflated with no parent, so the container's own layout_* attributes in the XML are not
        // applied until it is added to a parent.
        mHolder.mContainer = inflater.inflate(R.layout.setting_item_tab, null);

        mHolder.mBackground = mHolder.mContainer.findViewById(R.id.background);
        mHolder.mImage = (ImageView)mHolder.mContainer.findViewById(R.id.icon);
        mHolder.mTabBackgroundLeft = mHolder.mContainer.findViewById(R.id.tab_background_left);
        mHolder.mTabBackgroundMiddle = mHolder.mContainer.findViewById(R.id.tab_background_middle);
        mHolder.mTabBackgroundRight = mHolder.mContainer.findViewById(R.id.tab_background_right);

        // update() sets this again, because the listener is attached there as well.
        mHolder.mBackground.setClickable(true);
    }

    @Override
    public void update(ViewGroup parent, SettingAdapter.ItemLayoutParams itemLayoutParams) {
        final Resources res = mHolder.mContainer.getContext().getResources();
        mHolder.mImage.setImageResource(getItem().getIconId());
        mHolder.mBackground.setClickable(true);
        mHolder.mBackground.setOnClickListener(mOnClickListener);
        mHolder.mBackground.setSelected(getItem().isSelected());

        // The size comes from the adapter for every bind. The background's layout params are
        // edited in place, so the background must already have a parent in the inflated layout.
        mHolder.mBackground.getLayoutParams().width = itemLayoutParams.width;
        mHolder.mBackground.getLayoutParams().height = itemLayoutParams.height;
        mHolder.mBackground.setContentDescription(getItem().getContentDescription(res));
        updateBackground(itemLayoutParams.top, itemLayoutParams.bottom);
    }

    @Override
    public View getView() {
        return mHolder.mContainer;
    }

    /**
     * Edge pieces are chosen by position. First and last together show left and right. First only
     * shows left. Last only shows right. Any inner tab shows only the middle.
     */
    private void updateBackground(boolean isTop, boolean isBottom) {
        if (isTop && isBottom) {
            mHolder.mTabBackgroundLeft.setVisibility(View.VISIBLE);
            mHolder.mTabBackgroundMiddle.setVisibility(View.GONE);
            mHolder.mTabBackgroundRight.setVisibility(View.VISIBLE);
        } else if (isTop) {
            mHolder.mTabBackgroundLeft.setVisibility(View.VISIBLE);
            mHolder.mTabBackgroundMiddle.setVisibility(View.GONE);
            mHolder.mTabBackgroundRight.setVisibility(View.GONE);
        } else if (isBottom) {
            mHolder.mTabBackgroundLeft.setVisibility(View.GONE);
            mHolder.mTabBackgroundMiddle.setVisibility(View.GONE);
            mHolder.mTabBackgroundRight.setVisibility(View.VISIBLE);
        } else {
            mHolder.mTabBackgroundLeft.setVisibility(View.GONE);
            mHolder.mTabBackgroundMiddle.setVisibility(View.VISIBLE);
            mHolder.mTabBackgroundRight.setVisibility(View.GONE);
        }
    }
}
