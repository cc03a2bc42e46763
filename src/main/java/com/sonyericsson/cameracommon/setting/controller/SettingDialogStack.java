package com.sonyericsson.cameracommon.setting.controller;

import android.app.Activity;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.setting.dialog.SettingAdapter;
import com.sonyericsson.cameracommon.setting.dialog.SettingDialogBasic;
import com.sonyericsson.cameracommon.setting.dialog.SettingTabDialogBasic;
import com.sonyericsson.cameracommon.setting.layoutcoordinator.LayoutCoordinator;
import com.sonyericsson.cameracommon.setting.layoutcoordinator.MenuLayoutCoordinator;
import com.sonyericsson.cameracommon.setting.layoutcoordinator.SecondLayerLayoutCoordinator;
import com.sonyericsson.cameracommon.setting.settingitem.OnItemSelectedListener;
import com.sonyericsson.cameracommon.setting.settingitem.SettingItem;
import com.sonyericsson.cameracommon.utility.CameraLogger;
import com.sonyericsson.cameracommon.utility.RotationUtil;

/**
 * Owns the setting UI: the shortcut tray, and the open setting dialogs. The first dialog is the
 * menu dialog (tabs and a grid) or a shortcut dialog; a second layer dialog can open on the menu.
 * Dialogs are placed in the setting container by their layout coordinators.
 *
 * Tapping the tray item whose dialog is open closes that dialog: the open method then returns
 * false, and the caller closes the dialog.
 */
public class SettingDialogStack {

    private static final String TAG = SettingDialogStack.class.getSimpleName();

    private static final int ORIENTATION_PORTRAIT = 1;
    private static final int ORIENTATION_LANDSCAPE = 2;
    private static final int NO_SHORTCUT = -1;

    private final Activity mActivity;
    private final SettingDialogListener mListener;
    private final FrameLayout mSettingContainer;
    private final ListView mShortcutTray;

    /**
     * The area of the setting container the dialogs are placed in. The coordinators keep it by
     * reference, so it is updated in place when the container is laid out again.
     */
    private final Rect mContainerRect = new Rect();

    private SettingAdapter mShortcutAdapter;
    private SettingAdapter mTabAdapter;
    private SettingDialogBasic mFirstDialog;
    private LayoutCoordinator mFirstCoordinator;
    private SettingDialogBasic mSecondLayerDialog;
    private int mOrientation = ORIENTATION_LANDSCAPE;
    private View.OnKeyListener mOnKeyListener;

    /**
     * The keys of the dialogs: the intercept listener has the first chance, then back closes the
     * dialogs on its release.
     */
    private final View.OnKeyListener mDialogKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (mOnKeyListener != null && mOnKeyListener.onKey(v, keyCode, event)) {
                return true;
            }
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return false;
            }
            if (event.getAction() == KeyEvent.ACTION_UP) {
                closeDialogs();
            }
            return true;
        }
    };

    /** The tray item whose executor is running, until an open method takes it. */
    private SettingItem mTappedShortcut;

    /** The tray position of the item that opened the first dialog, or NO_SHORTCUT. */
    private int mOpenerShortcutPosition = NO_SHORTCUT;

    private final OnItemSelectedListener mShortcutSelectedListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(SettingItem item) {
            mTappedShortcut = item;
        }
    };

    /**
     * The selected tab is the one tapped last.
     */
    private final OnItemSelectedListener mTabSelectedListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(SettingItem item) {
            mTappedShortcut = null;
            for (int i = 0; i < mTabAdapter.getCount(); i++) {
                mTabAdapter.getItem(i).setSelected(mTabAdapter.getItem(i) == item);
            }
            mTabAdapter.notifyDataSetChanged();
        }
    };

    private final View.OnLayoutChangeListener mContainerLayoutListener =
            new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                        // Placed after this layout pass, as placing requests another one.
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                updateContainerRect();
                                coordinateDialogs();
                            }
                        });
                    }
                }
            };

    /**
     * Constructor.
     *
     * @param activity the activity showing the setting UI.
     * @param listener notified when dialogs open and close.
     * @param leftContainer the view the shortcut tray is added to.
     * @param settingContainer the view the dialogs are added to.
     * @param shortcutItems the list view to use as the tray, or null to create one.
     */
    public SettingDialogStack(Activity activity, SettingDialogListener listener,
            ViewGroup leftContainer, FrameLayout settingContainer, ListView shortcutItems) {
        mActivity = activity;
        mListener = listener;
        mSettingContainer = settingContainer;
        mShortcutTray = (shortcutItems != null) ? shortcutItems : new ListView(activity);
        mShortcutTray.setDivider(null);
        leftContainer.addView(mShortcutTray, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        updateContainerRect();
        mSettingContainer.addOnLayoutChangeListener(mContainerLayoutListener);
    }

    /**
     * Shows the items of the adapter in the shortcut tray.
     */
    public void updateShortcutTray(SettingAdapter adapter) {
        mShortcutAdapter = adapter;
        adapter.setItemSize(
                getDimension(R.dimen.shortcut_icon_background_width),
                getDimension(R.dimen.shortcut_icon_background_height));
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getItem(i).setOnSelectedListener(mShortcutSelectedListener);
        }
        mShortcutTray.setAdapter(adapter);
    }

    /**
     * Removes the highlight from the shortcut tray.
     */
    public void clearShortcutSelected() {
        mTappedShortcut = null;
        highlightShortcut(NO_SHORTCUT);
    }

    /**
     * Sets the tabs of the menu dialog.
     */
    public void setupTab(SettingAdapter tabs) {
        mTabAdapter = tabs;
        for (int i = 0; i < tabs.getCount(); i++) {
            tabs.getItem(i).setOnSelectedListener(mTabSelectedListener);
        }
        SettingTabDialogBasic menu = getMenuDialog();
        if (menu != null) {
            menu.setTabAdapter(tabs);
        }
    }

    /**
     * @return true if the tabs of the menu dialog are set.
     */
    public boolean hasSettingTabAdapter() {
        return mTabAdapter != null;
    }

    /**
     * Opens the menu dialog with the tabs and the given grid, in place of an open shortcut dialog.
     * If the menu dialog is open, only its grid changes.
     *
     * @param grid the items of the grid.
     * @param isAnimation true to fade the dialog in.
     * @return false if the tray item that opened the menu was tapped again.
     */
    public boolean openMenuDialog(SettingAdapter grid, boolean isAnimation) {
        int tapped = takeTappedShortcut();
        SettingTabDialogBasic menu = getMenuDialog();
        if (menu != null) {
            if (tapped != NO_SHORTCUT && tapped == mOpenerShortcutPosition) {
                return false;
            }
            menu.setAdapter(grid);
            coordinateDialogs();
            mListener.onOpenSettingDialog(this, true, isAnimation);
            return true;
        }
        menu = (SettingTabDialogBasic) inflateDialog(R.layout.setting_dialog_menu);
        menu.setTabAdapter(mTabAdapter);
        menu.setAdapter(grid);
        openFirstDialog(menu, new MenuLayoutCoordinator(menu, mContainerRect), tapped,
                isAnimation);
        return true;
    }

    /**
     * @return the open menu dialog, or null.
     */
    public SettingTabDialogBasic getMenuDialog() {
        if (mFirstDialog instanceof SettingTabDialogBasic) {
            return (SettingTabDialogBasic) mFirstDialog;
        }
        return null;
    }

    /**
     * Opens a dialog with a title and the given items, in place of any open dialog.
     *
     * @param adapter the items.
     * @param titleTextId the title.
     * @param isAnimation true to fade the dialog in.
     * @return false if the tray item that opened the open dialog was tapped again.
     */
    public boolean openShortcutDialog(SettingAdapter adapter, int titleTextId,
            boolean isAnimation) {
        int tapped = takeTappedShortcut();
        if (mFirstDialog != null && tapped != NO_SHORTCUT && tapped == mOpenerShortcutPosition) {
            return false;
        }
        SettingDialogBasic dialog = inflateDialog(R.layout.setting_dialog_basic);
        dialog.setTitle(titleTextId);
        dialog.setAdapter(adapter);
        openFirstDialog(dialog, new ShortcutDialogLayoutCoordinator(dialog, mContainerRect),
                tapped, isAnimation);
        return true;
    }

    /**
     * Opens a dialog with the given items next to the menu dialog. If one is open, only its items
     * change.
     */
    public void openSecondLayerDialog(SettingAdapter adapter) {
        if (mSecondLayerDialog == null) {
            mSecondLayerDialog = inflateDialog(R.layout.setting_dialog_basic);
            mSecondLayerDialog.setAdapter(adapter);
            showDialog(mSecondLayerDialog, false);
        } else {
            mSecondLayerDialog.setAdapter(adapter);
        }
        coordinateDialogs();
        mListener.onOpenSettingDialog(this, true, false);
    }

    /**
     * @return the open second layer dialog, or null.
     */
    public SettingDialogBasic getSecondLayerDialog() {
        return mSecondLayerDialog;
    }

    /**
     * @return true if any dialog is open.
     */
    public boolean isDialogOpened() {
        return mFirstDialog != null;
    }

    /**
     * Closes the top dialog.
     */
    public void closeCurrentDialog() {
        if (mSecondLayerDialog != null) {
            hideDialog(mSecondLayerDialog, false);
            mSecondLayerDialog = null;
        } else {
            closeDialogs(false);
        }
    }

    /**
     * Closes all dialogs.
     */
    public void closeDialogs() {
        closeDialogs(false);
    }

    /**
     * Closes all dialogs, and tells the listener if any was open.
     *
     * @param isAnimation true to fade the dialogs out.
     */
    public void closeDialogs(boolean isAnimation) {
        if (mFirstDialog == null) {
            return;
        }
        if (mSecondLayerDialog != null) {
            hideDialog(mSecondLayerDialog, isAnimation);
            mSecondLayerDialog = null;
        }
        hideDialog(mFirstDialog, isAnimation);
        mFirstDialog = null;
        mFirstCoordinator = null;
        mOpenerShortcutPosition = NO_SHORTCUT;
        mListener.onCloseSettingDialog(this);
    }

    /**
     * Places the open dialogs for the orientation.
     *
     * @param orientation 1 for portrait, 2 for landscape.
     */
    public void setUiOrientation(int orientation) {
        mOrientation = orientation;
        coordinateDialogs();
    }

    /**
     * Sets the listener of the keys that reach the dialogs.
     */
    public void setOnInterceptKeyListener(View.OnKeyListener listener) {
        mOnKeyListener = listener;
    }

    private int takeTappedShortcut() {
        int position = NO_SHORTCUT;
        if (mTappedShortcut != null && mShortcutAdapter != null) {
            position = mShortcutAdapter.getPosition(mTappedShortcut);
        }
        mTappedShortcut = null;
        return position;
    }

    private void highlightShortcut(int position) {
        if (mShortcutAdapter == null) {
            return;
        }
        for (int i = 0; i < mShortcutAdapter.getCount(); i++) {
            mShortcutAdapter.getItem(i).setSelected(i == position);
        }
        mShortcutAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the dialog as the first one, closing the open ones without telling the listener that
     * the stack closed.
     */
    private void openFirstDialog(SettingDialogBasic dialog, LayoutCoordinator coordinator,
            int tappedShortcut, boolean isAnimation) {
        boolean isAlreadyOpened = isDialogOpened();
        if (mSecondLayerDialog != null) {
            hideDialog(mSecondLayerDialog, false);
            mSecondLayerDialog = null;
        }
        if (mFirstDialog != null) {
            hideDialog(mFirstDialog, false);
        }
        mFirstDialog = dialog;
        mFirstCoordinator = coordinator;
        if (tappedShortcut != NO_SHORTCUT) {
            mOpenerShortcutPosition = tappedShortcut;
            highlightShortcut(tappedShortcut);
        }
        showDialog(dialog, isAnimation);
        coordinateDialogs();
        CameraLogger.d(TAG, "open dialog, already opened: " + isAlreadyOpened);
        mListener.onOpenSettingDialog(this, isAlreadyOpened, isAnimation);
    }

    private SettingDialogBasic inflateDialog(int layoutId) {
        return (SettingDialogBasic) LayoutInflater.from(mActivity).inflate(layoutId,
                mSettingContainer, false);
    }

    private void showDialog(SettingDialogBasic dialog, boolean isAnimation) {
        dialog.setOnKeyListener(mDialogKeyListener);
        mSettingContainer.addView(dialog);
        dialog.requestFocus();
        if (isAnimation) {
            dialog.setAlpha(0f);
            dialog.animate().alpha(1f);
        }
    }

    private void hideDialog(final SettingDialogBasic dialog, boolean isAnimation) {
        if (isAnimation) {
            dialog.animate().alpha(0f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    mSettingContainer.removeView(dialog);
                }
            });
        } else {
            mSettingContainer.removeView(dialog);
        }
    }

    private void updateContainerRect() {
        mContainerRect.set(mSettingContainer.getPaddingLeft(), mSettingContainer.getPaddingTop(),
                mSettingContainer.getWidth() - mSettingContainer.getPaddingRight(),
                mSettingContainer.getHeight() - mSettingContainer.getPaddingBottom());
    }

    /**
     * Sizes and places the open dialogs, the second layer anchored on the first dialog.
     */
    private void coordinateDialogs() {
        if (mFirstDialog == null) {
            return;
        }
        coordinate(mFirstDialog, mFirstCoordinator);
        if (mSecondLayerDialog != null) {
            coordinate(mSecondLayerDialog, new SecondLayerLayoutCoordinator(mSecondLayerDialog,
                    mContainerRect, mFirstCoordinator.getDialogRect()));
        }
    }

    /**
     * The coordinator sets the dialog's frame; the margins keep it there in the next layout pass.
     */
    private void coordinate(SettingDialogBasic dialog, LayoutCoordinator coordinator) {
        coordinator.coordinateSize(mOrientation);
        coordinator.coordinatePosition(mOrientation);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialog.getLayoutParams();
        params.leftMargin = dialog.getLeft() - mSettingContainer.getPaddingLeft();
        params.topMargin = dialog.getTop() - mSettingContainer.getPaddingTop();
        dialog.setLayoutParams(params);
        // Only a frame the layout pass changes gives the view its bounds, without which no key
        // reaches it: the frame starts over, and the layout pass sets it again.
        dialog.layout(0, 0, 0, 0);
    }

    private int getDimension(int id) {
        return mActivity.getResources().getDimensionPixelSize(id);
    }

    /**
     * Places a shortcut dialog at the left of the container, centred along it, with as many rows
     * as fit. In portrait the dialog is turned like the menu dialog.
     */
    private static class ShortcutDialogLayoutCoordinator implements LayoutCoordinator {
        private final SettingDialogBasic mView;
        private final Rect mContainerRect;
        private Rect mDialogRect;
        private int mDialogWidth;
        private int mDialogHeight;

        ShortcutDialogLayoutCoordinator(SettingDialogBasic view, Rect containerRect) {
            mView = view;
            mContainerRect = containerRect;
        }

        @Override
        public void coordinateSize(int orientationTag) {
            ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
            int containerHeight = (orientationTag == ORIENTATION_PORTRAIT)
                    ? mContainerRect.width() : mContainerRect.height();
            mView.setNumColumns(1);
            layoutParams.height = Math.min(
                    mView.computeMaxHeight(mView.getNumRows(containerHeight)),
                    mView.computeHeight(1));
            layoutParams.width = mView.computeWidth(1);
            mDialogWidth = layoutParams.width;
            mDialogHeight = layoutParams.height;
        }

        @Override
        public void coordinatePosition(int orientationTag) {
            mView.setPivotX(0);
            mView.setPivotY(0);
            mView.setRotation(RotationUtil.getAngle(orientationTag));
            int top;
            if (orientationTag == ORIENTATION_PORTRAIT) {
                // Turned about its top-left corner, the dialog runs upward from its top.
                top = mContainerRect.top + mDialogWidth
                        + (mContainerRect.height() - mDialogWidth) / 2;
            } else {
                top = mContainerRect.top + (mContainerRect.height() - mDialogHeight) / 2;
            }
            mView.setLeft(mContainerRect.left);
            mView.setRight(mContainerRect.left + mDialogWidth);
            mView.setTop(top);
            mView.setBottom(top + mDialogHeight);
            if (orientationTag == ORIENTATION_PORTRAIT) {
                mDialogRect = new Rect((int) mView.getX(), (int) mView.getY() - mDialogWidth,
                        (int) mView.getX() + mDialogHeight, (int) mView.getY());
            } else {
                mDialogRect = new Rect((int) mView.getX(), (int) mView.getY(),
                        (int) mView.getX() + mDialogWidth, (int) mView.getY() + mDialogHeight);
            }
        }

        @Override
        public Rect getDialogRect() {
            return mDialogRect;
        }
    }
}
