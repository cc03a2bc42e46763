package com.sonyericsson.cameracommon.setting.dialogitem;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.setting.dialog.SettingAdapter;
import com.sonyericsson.cameracommon.setting.settingitem.SettingItem;

/**
 * A tappable setting item: a background holding any of an icon, a text and a sub text, as the
 * item's layout has them. The background shows whether the item is selected.
 */
public class SettingButton extends SettingDialogItem {

    private final View mContainer;
    private final View mBackground;
    private final ImageView mIcon;
    private final TextView mText;
    private final TextView mSubText;

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            select(getItem());
        }
    };

    /**
     * Constructor.
     *
     * @param context The context used to inflate the layout.
     * @param item The setting item for this dialog item.
     * @param layoutId The layout: a root holding R.id.background, which holds any of R.id.icon,
     * R.id.title and R.id.value_description.
     */
    public SettingButton(Context context, SettingItem item, int layoutId) {
        super(item);
        mContainer = LayoutInflater.from(context).inflate(layoutId, null);
        mBackground = mContainer.findViewById(R.id.background);
        mIcon = (ImageView) mContainer.findViewById(R.id.icon);
        mText = (TextView) mContainer.findViewById(R.id.title);
        mSubText = (TextView) mContainer.findViewById(R.id.value_description);
        mBackground.setOnClickListener(mOnClickListener);
    }

    @Override
    public void update(ViewGroup parent, SettingAdapter.ItemLayoutParams itemLayoutParams) {
        final Resources res = mContainer.getContext().getResources();
        SettingItem item = getItem();
        if (mIcon != null) {
            if (item.getIconId() == SettingItem.INVALID_ID) {
                mIcon.setImageDrawable(null);
            } else {
                mIcon.setImageResource(item.getIconId());
            }
        }
        if (mText != null) {
            mText.setText(item.getText(res));
        }
        if (mSubText != null) {
            String subText = item.getSubText(res);
            mSubText.setText(subText);
            mSubText.setVisibility(subText == null ? View.GONE : View.VISIBLE);
        }
        mBackground.setSelected(item.isSelected());
        mBackground.setContentDescription(item.getContentDescription(res));
        mBackground.getLayoutParams().width = itemLayoutParams.width;
        mBackground.getLayoutParams().height = itemLayoutParams.height;
    }

    @Override
    public View getView() {
        return mContainer;
    }
}
