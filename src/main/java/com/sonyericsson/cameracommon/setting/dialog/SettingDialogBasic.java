package com.sonyericsson.cameracommon.setting.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sonyericsson.cameracommon.R;

/**
 * A setting dialog: an optional title above a grid of setting items
 * (R.layout.setting_dialog_basic).
 * The layout coordinators size it with the compute methods and place it.
 */
public class SettingDialogBasic extends FrameLayout {

    private LinearLayout mContainer;
    private GridView mGridView;
    private View mTitleLayout;
    private TextView mTitle;
    private SettingAdapter mAdapter;
    private int mNumColumns = 1;
    private int mItemWidth;
    private int mItemHeight;

    /**
     * Constructor used by the layout inflater.
     */
    public SettingDialogBasic(Context context, AttributeSet attrs) {
        super(context, attrs);
        setItemSize(R.dimen.shortcut_dialog_item_width, R.dimen.shortcut_dialog_item_height);
    }

    /**
     * @param widthId the dimen of the width of an item.
     * @param heightId the dimen of the height of an item.
     */
    protected void setItemSize(int widthId, int heightId) {
        mItemWidth = getResources().getDimensionPixelSize(widthId);
        mItemHeight = getResources().getDimensionPixelSize(heightId);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContainer = (LinearLayout) findViewById(R.id.container);
        mGridView = (GridView) findViewById(R.id.setting_gridview);
        mTitleLayout = findViewById(R.id.setting_title_layout);
        mTitle = (TextView) findViewById(R.id.setting_title);
    }

    /**
     * Shows the items of the adapter.
     */
    public void setAdapter(SettingAdapter adapter) {
        mAdapter = adapter;
        adapter.setItemSize(mItemWidth, mItemHeight);
        mGridView.setAdapter(adapter);
    }

    /**
     * @return the adapter of the items shown, or null.
     */
    public SettingAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Shows a title above the items.
     */
    public void setTitle(int textId) {
        mTitle.setText(textId);
        mTitleLayout.setVisibility(View.VISIBLE);
    }

    /**
     * @return the transparent margin around the visible dialog, by which stacked dialogs overlap.
     */
    public int getDialogEdgePadding() {
        return getResources().getDimensionPixelSize(R.dimen.setting_dialog_transparent_padding);
    }

    public void setNumColumns(int numColumns) {
        mNumColumns = numColumns;
        mGridView.setNumColumns(numColumns);
    }

    protected int getNumColumns() {
        return mNumColumns;
    }

    /**
     * @param containerHeight the height available.
     * @return how many rows of items fit in that height, at least 1.
     */
    public int getNumRows(int containerHeight) {
        int rows = (containerHeight - getFrameHeight()) / mItemHeight;
        return Math.max(1, rows);
    }

    /**
     * @return the height of the dialog showing the given number of rows.
     */
    public int computeMaxHeight(int rows) {
        return getFrameHeight() + rows * mItemHeight;
    }

    /**
     * @param numColumns the number of columns.
     * @return the height of the dialog showing all its items in that many columns.
     */
    public int computeHeight(int numColumns) {
        int count = (mAdapter == null) ? 0 : mAdapter.getCount();
        return computeMaxHeight((count + numColumns - 1) / numColumns);
    }

    /**
     * @param numColumns the number of columns.
     * @return the width of the dialog showing that many columns.
     */
    public int computeWidth(int numColumns) {
        return getPaddingLeft() + getPaddingRight() + numColumns * mItemWidth;
    }

    /**
     * @return the width of one item.
     */
    protected int getItemWidth() {
        return mItemWidth;
    }

    /**
     * The height of everything but the rows: the paddings and the views above the grid.
     */
    private int getFrameHeight() {
        int height = getPaddingTop() + getPaddingBottom();
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View child = mContainer.getChildAt(i);
            if (child != mGridView && child.getVisibility() != View.GONE) {
                child.measure(getChildMeasureSpec(unspecified, 0, child.getLayoutParams().width),
                        getChildMeasureSpec(unspecified, 0, child.getLayoutParams().height));
                height += child.getMeasuredHeight();
            }
        }
        return height;
    }
}
