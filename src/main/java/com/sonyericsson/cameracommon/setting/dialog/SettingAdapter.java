package com.sonyericsson.cameracommon.setting.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.sonyericsson.cameracommon.setting.dialogitem.SettingDialogItem;
import com.sonyericsson.cameracommon.setting.dialogitem.SettingDialogItemFactory;
import com.sonyericsson.cameracommon.setting.settingitem.SettingItem;

/**
 * The list of setting items of a dialog, a tab row or the shortcut tray. Each item is shown by the
 * {@link SettingDialogItem} the factory creates for its dialog item type.
 */
public class SettingAdapter extends ArrayAdapter<SettingItem> {

    /**
     * The size of an item, and whether it is the first (top) or last (bottom) of its list.
     */
    public static class ItemLayoutParams {
        public int width;
        public int height;
        public boolean top;
        public boolean bottom;
    }

    private final SettingDialogItemFactory mFactory;
    private final ItemLayoutParams mItemLayoutParams = new ItemLayoutParams();

    /**
     * Constructor.
     *
     * @param context the context used to inflate the item views.
     * @param factory creates the item views.
     */
    public SettingAdapter(Context context, SettingDialogItemFactory factory) {
        super(context, 0);
        mFactory = factory;
    }

    /**
     * Sets the size of every item view, set by the view that shows this adapter.
     *
     * @param width the width in px.
     * @param height the height in px.
     */
    public void setItemSize(int width, int height) {
        mItemLayoutParams.width = width;
        mItemLayoutParams.height = height;
    }

    /**
     * A recycled view is used again only if it shows the same item; otherwise a new one is made.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingItem item = getItem(position);
        SettingDialogItem dialogItem = null;
        if (convertView != null && ((SettingDialogItem) convertView.getTag()).getItem() == item) {
            dialogItem = (SettingDialogItem) convertView.getTag();
        } else {
            dialogItem = mFactory.create(getContext(), item);
            dialogItem.getView().setTag(dialogItem);
        }
        mItemLayoutParams.top = (position == 0);
        mItemLayoutParams.bottom = (position == getCount() - 1);
        dialogItem.update(parent, mItemLayoutParams);
        return dialogItem.getView();
    }
}
