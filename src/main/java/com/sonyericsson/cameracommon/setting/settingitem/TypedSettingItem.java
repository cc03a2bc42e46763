/*
 * Holds one setting item whose data, texts, icon, view type, executor and children are fixed when
 * it is built, while its selected and selectable flags can change afterwards. Resource ids equal
 * to INVALID_ID stand for "none" and come back as null text. A tap reaches select(), which does
 * nothing for an unselectable item and otherwise tells the listener before it runs the executor.
 * Two items are compared by their data alone, using equals.
 */
package com.sonyericsson.cameracommon.setting.settingitem;

import android.content.res.Resources;

import com.sonyericsson.cameracommon.setting.executor.SettingExecutorInterface;

import java.util.List;

/**
 * A setting item holding data of type T. Selecting it runs its executor. Built with
 * {@link SettingItemBuilder}.
 *
 * @param <T> the type of the data.
 */
public class TypedSettingItem<T> implements SettingItem {

    private final T mData;
    private final int mIconId;
    private final int mTextId;
    private final int mSubTextId;
    private final int mDialogItemType;
    private final SettingExecutorInterface<T> mExecutor;
    private final String mAdditionalTextForAccessibility;
    private final List<SettingItem> mChildren;
    private boolean mSelected;
    /**
     * Every item starts selectable, since the builder has no way to set this; only setSelectable
     * changes it.
     */
    private boolean mSelectable = true;
    private OnItemSelectedListener mOnSelectedListener;

    TypedSettingItem(SettingItemBuilder<T> builder) {
        mData = builder.mData;
        mIconId = builder.mIconId;
        mTextId = builder.mTextId;
        mSubTextId = builder.mSubTextId;
        mDialogItemType = builder.mDialogItemType;
        mExecutor = builder.mExecutor;
        mAdditionalTextForAccessibility = builder.mAdditionalTextForAccessibility;
        // The list is the builder's own list, not a copy, so calling item() again on the same
        // builder also adds the child here. It is null if no child was added.
        mChildren = builder.mChildren;
        mSelected = builder.mSelected;
    }

    /**
     * @return the data of this item.
     */
    public T getData() {
        return mData;
    }

    /**
     * The text, followed by the additional text for accessibility if there is one.
     */
    @Override
    public String getContentDescription(Resources resource) {
        String text = getText(resource);
        // A null or empty additional text leaves the description as the plain text. For example,
        // text "A" with additional text "B" gives "A B".
        if (mAdditionalTextForAccessibility == null || mAdditionalTextForAccessibility.isEmpty()) {
            return text;
        }
        return text + " " + mAdditionalTextForAccessibility;
    }

    @Override
    public void setSelectable(boolean selectable) {
        mSelectable = selectable;
    }

    @Override
    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    @Override
    public String getText(Resources resources) {
        return mTextId == INVALID_ID ? null : resources.getString(mTextId);
    }

    @Override
    public String getSubText(Resources resources) {
        // SettingButton hides its sub text view when this returns null.
        return mSubTextId == INVALID_ID ? null : resources.getString(mSubTextId);
    }

    @Override
    public int getIconId() {
        return mIconId;
    }

    @Override
    public boolean isSelected() {
        return mSelected;
    }

    /**
     * Does nothing unless selectable. The listener hears of the selection first, then the
     * executor runs.
     */
    @Override
    public void select() {
        // An unselectable item ignores the tap completely: neither the listener nor the executor
        // is called.
        if (!mSelectable) {
            return;
        }
        if (mOnSelectedListener != null) {
            mOnSelectedListener.onItemSelected(this);
        }
        if (mExecutor != null) {
            mExecutor.onExecute(this);
        }
    }

    @Override
    public boolean compareData(SettingItem item) {
        // Any other SettingItem type never matches. Null data matches only null data.
        if (!(item instanceof TypedSettingItem)) {
            return false;
        }
        Object data = ((TypedSettingItem<?>) item).getData();
        return mData == null ? data == null : mData.equals(data);
    }

    @Override
    public void setOnSelectedListener(OnItemSelectedListener listener) {
        mOnSelectedListener = listener;
    }

    @Override
    public boolean isSelectable() {
        return mSelectable;
    }

    @Override
    public List<SettingItem> getChildren() {
        return mChildren;
    }

    @Override
    public int getDialogItemType() {
        return mDialogItemType;
    }
}
