package com.sonyericsson.cameracommon.setting.settingitem;

import com.sonyericsson.cameracommon.setting.executor.SettingExecutorInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a {@link TypedSettingItem}. By default the item has no icon, text or sub text, no
 * executor and no children, and it is selectable and not selected.
 *
 * @param <T> the type of the data the item holds.
 */
public class SettingItemBuilder<T> {

    final T mData;
    int mIconId = SettingItem.INVALID_ID;
    int mTextId = SettingItem.INVALID_ID;
    int mSubTextId = SettingItem.INVALID_ID;
    int mDialogItemType;
    SettingExecutorInterface<T> mExecutor;
    boolean mSelected;
    String mAdditionalTextForAccessibility;
    List<SettingItem> mChildren;

    private SettingItemBuilder(T data) {
        mData = data;
    }

    /**
     * @param data the data of the item, e.g. the value it stands for.
     * @return a new builder.
     */
    public static <T> SettingItemBuilder<T> build(T data) {
        return new SettingItemBuilder<T>(data);
    }

    public SettingItemBuilder<T> iconId(int iconId) {
        mIconId = iconId;
        return this;
    }

    public SettingItemBuilder<T> textId(int textId) {
        mTextId = textId;
        return this;
    }

    /**
     * @param subTextId the sub text, or {@link SettingItem#INVALID_ID} for none.
     */
    public SettingItemBuilder<T> subTextId(int subTextId) {
        mSubTextId = subTextId;
        return this;
    }

    /**
     * @param type the kind of view the item is shown with, see SettingDialogItemFactory.
     */
    public SettingItemBuilder<T> dialogItemType(int type) {
        mDialogItemType = type;
        return this;
    }

    public SettingItemBuilder<T> executor(SettingExecutorInterface<T> executor) {
        mExecutor = executor;
        return this;
    }

    public SettingItemBuilder<T> selected(boolean selected) {
        mSelected = selected;
        return this;
    }

    /**
     * @param text read out after the item's text by accessibility services.
     */
    public SettingItemBuilder<T> additionalTextForAccessibility(String text) {
        mAdditionalTextForAccessibility = text;
        return this;
    }

    /**
     * Adds a child, e.g. an option of the setting the item stands for.
     */
    public SettingItemBuilder<T> item(SettingItem child) {
        if (mChildren == null) {
            mChildren = new ArrayList<SettingItem>();
        }
        mChildren.add(child);
        return this;
    }

    /**
     * @return the item.
     */
    public TypedSettingItem<T> commit() {
        return new TypedSettingItem<T>(this);
    }
}
