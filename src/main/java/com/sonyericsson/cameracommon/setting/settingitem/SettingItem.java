package com.sonyericsson.cameracommon.setting.settingitem;

import android.content.res.Resources;

import java.util.List;

/**
 * SettingItem interface.
 * Should be implemented by all classes which are to be used in the dialog list adapter.
 */
public interface SettingItem {

    /**
     * Constant used to indicate that the resource for an icon/string which could not be found.
     */
    public static final int INVALID_ID = -1;

    /**
     * Get content description of this item, used for Talkback service.
     *
     * @param resource Context resources to load strings
     * @return Content description
     */
    public abstract String getContentDescription(Resources resource);

    /**
     * Set this item as selectable, i.e. listener get invoked when selected,
     * and accessible for the user.
     *
     * @param selectable true if the listener should be invoked, false if not
     */
    public abstract void setSelectable(boolean selectable);

    /**
     * Set whether this item should be selected or not.
     *
     * @param selected true if selected, false otherwise.
     */
    public abstract void setSelected(boolean selected);

    /**
     * Get the main text to be used for the item.
     * Should be localized if necessary.
     * @param resources Resources to load strings
     * @return The text to be shown.
     */
    public abstract String getText(Resources resources);

    /**
     * Get the sub text to be used for this item.
     * If no text should be shown, return null.
     * Should be localized if necessary.
     *
     * @param resources Resources to load strings
     * @return The sub text to be shown.
     */
    public abstract String getSubText(Resources resources);

    /**
     * Get the icon resource id to be used in the adapter.
     * If there is no need for an icon for the item, return INVALID_ID.
     *
     * @return The icon resource id to be used.
     */
    public abstract int getIconId();

    /**
     * Returns whether this item is selected or not.
     *
     * @return true if selected, false otherwise.
     */
    public abstract boolean isSelected();

    /**
     * Selects this item.
     */
    public abstract void select();

    /**
     * Comparator method to see if the supplied item is the same as the current.
     *
     * @param item The object to see if it contains the same data
     * @return If the supplied parameter contains the same data or not.
     */
    public abstract boolean compareData(SettingItem item);

    /**
     * Sets the OnItemSelectedListener.
     *
     * @param listener The listener to be used.
     */
    public abstract void setOnSelectedListener(OnItemSelectedListener listener);

    /**
     * Returns if this item is selectable.
     *
     * @return True if selectable, false otherwise.
     */
    public abstract boolean isSelectable();

    /**
     * Return a list of children to this item, or null if no children exist.
     * @return A list of children if they exist, null otherwise.
     */
    public abstract List<SettingItem> getChildren();

    /**
     * Get the dialog item type.
     *
     * @return Returns the dialog item type.
     */
    public abstract int getDialogItemType();
}
