package com.sonyericsson.cameracommon.setting.dialog;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sonyericsson.cameracommon.R;

/**
 * The menu dialog: a row of tabs above the grid of the items of the selected tab
 * (R.layout.setting_dialog_menu). The tabs share the width of the grid.
 */
public class SettingTabDialogBasic extends SettingDialogBasic {

    private LinearLayout mTabLayout;
    private SettingAdapter mTabAdapter;

    /**
     * The tab row is rebuilt whenever the tab items change, e.g. when another tab gets selected.
     */
    private final DataSetObserver mTabObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateTabs();
        }
    };

    /**
     * Constructor used by the layout inflater.
     */
    public SettingTabDialogBasic(Context context, AttributeSet attrs) {
        super(context, attrs);
        setItemSize(R.dimen.menu_dialog_item_width, R.dimen.menu_dialog_item_height);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTabLayout = (LinearLayout) findViewById(R.id.setting_tab_layout);
    }

    /**
     * Shows the tabs of the adapter.
     */
    public void setTabAdapter(SettingAdapter tabAdapter) {
        if (mTabAdapter != null) {
            mTabAdapter.unregisterDataSetObserver(mTabObserver);
        }
        mTabAdapter = tabAdapter;
        mTabAdapter.registerDataSetObserver(mTabObserver);
        updateTabs();
    }

    /**
     * @return the adapter of the tabs.
     */
    public SettingAdapter getTabAdapter() {
        return mTabAdapter;
    }

    /**
     * @return the adapter of the items of the grid.
     */
    public SettingAdapter getGridAdapter() {
        return getAdapter();
    }

    /**
     * A closed menu dialog stops following its tabs.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTabAdapter != null) {
            mTabAdapter.unregisterDataSetObserver(mTabObserver);
            mTabAdapter = null;
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        updateTabs();
    }

    /**
     * Unlike the single dialog, the argument is the height available in the container.
     *
     * @param maxHeight the height available.
     * @return the height showing all items in the current columns, at most maxHeight.
     */
    @Override
    public int computeHeight(int maxHeight) {
        return Math.min(super.computeHeight(getNumColumns()), maxHeight);
    }

    /**
     * Unlike the single dialog, the argument is the width available in the container.
     *
     * @param maxWidth the width available.
     * @return the width of the current columns, at most maxWidth.
     */
    @Override
    public int computeWidth(int maxWidth) {
        return Math.min(super.computeWidth(getNumColumns()), maxWidth);
    }

    private void updateTabs() {
        if (mTabAdapter == null) {
            return;
        }
        mTabLayout.removeAllViews();
        int count = mTabAdapter.getCount();
        if (count == 0) {
            return;
        }
        mTabAdapter.setItemSize(getItemWidth() * getNumColumns() / count,
                getResources().getDimensionPixelSize(R.dimen.setting_group_tab_height));
        for (int i = 0; i < count; i++) {
            mTabLayout.addView(mTabAdapter.getView(i, null, mTabLayout));
        }
    }
}
