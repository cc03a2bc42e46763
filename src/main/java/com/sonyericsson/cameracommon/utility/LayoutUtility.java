package com.sonyericsson.cameracommon.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.sonyericsson.cameracommon.viewfinder.LayoutDependencyResolver;
import com.sonyericsson.view.NavigationBarExtensions;

/**
 * Layout utility.
 */
@Deprecated
public class LayoutUtility {

    /**
     * Evaluated once when the class loads, so every later call reports the same key availability
     * even if input devices change afterwards.
     */
    private static final boolean IS_MENU_KEY_AVAILABLE = KeyCharacterMap
            .deviceHasKey(KeyEvent.KEYCODE_MENU);
    private static final boolean IS_BACK_KEY_AVAILABLE = KeyCharacterMap
            .deviceHasKey(KeyEvent.KEYCODE_BACK);

    /**
     * The enumeration to specify what variation for system bars will be used.
     */
    public static enum SystemBarStatus {

        /**
         * Always cancel regions for system bars (include dimming features).
         */
        ALWAYS_CANCELED,

        /**
         * Always assign regions for system bars.
         */
        REGION_ASSIGNED,

        /**
         * Assign regions for system bars while activity is active and cancel those
         * regions while activity is inactive.
         */
        REGION_OVERLAID,

        /**
         * Suppress region assignments but overlapped system bars will be shown using pseud sense.
         */
        REGION_SUPPRESS;
    }

    /**
     * To know it is tablet or handset.<BR>
     *
     * @param context The current context.
     * @return true if it is tablet, false it it's handset.
     */
    public static boolean isTablet(Context context) {
        return ProductConfig.isTablet(context);
    }

    /**
     * To obtain system bar status.
     *
     * @param context The current context.
     * @return The current system bar status.
     */
    public static SystemBarStatus getCurrentSystemBarStatus(Context context) {
        // Tablets always get REGION_SUPPRESS whatever keys exist; handsets get ALWAYS_CANCELED
        // with a menu key and REGION_OVERLAID without one. REGION_ASSIGNED is never returned here.
        return isTablet(context) ? SystemBarStatus.REGION_SUPPRESS
                : IS_MENU_KEY_AVAILABLE ? SystemBarStatus.ALWAYS_CANCELED
                        : SystemBarStatus.REGION_OVERLAID;
    }

    /**
     * To know it is menu key available or not.<BR>
     *
     * @return true if menu key is available, false in otherwise.
     */
    public static boolean isMenuKeyAvailable() {
        return IS_MENU_KEY_AVAILABLE;
    }

    /**
     * To know it is back key available or not.<BR>
     *
     * @return true if back key is available, false in otherwise.
     */
    public static boolean isBackKeyAvailable() {
        return IS_BACK_KEY_AVAILABLE;
    }

    /**
     * This method is to obtain width length of Slide-to-bottom mode for
     * tablet. It is the display height minus the intersection rect height.<BR>
     *
     * @param act       Activity.
     * @param dispRect  Rect on display.
     * @return  The width length for slide-to-bottom mode.
     * @throws IllegalStateException If the system bar status is unexpected.
     */
    public static final int getSlideToBottomWidthForTablet(Activity act, Rect dispRect) {
        Rect intersectionRect = getIntersectionRect(act, dispRect);
        // Can be zero or negative: a 2560x1600 display gives 1600 - 2560*9/16 = 160, while
        // 2160x1080 gives 1080 - 1215 = -135.
        return dispRect.height() - intersectionRect.height();
    }

    /**
     * This method is to obtain intersection rect for given display.<BR>
     *
     * @param act Activity.
     * @param dispRect Rect in display.
     * @return Intersection rect for given display.
     */
    public static Rect getIntersectionRect(Activity act, Rect dispRect) {
        // Width comes from the display height and height from the display width: a 4:3 box at full
        // height and a 16:9 height at full width. Multiplying before dividing keeps precision;
        // results are truncated, e.g. 1920x1080 gives 1440x1080.
        int intersectionWidth = dispRect.height() * 4 / 3;
        int intersectionHeight = dispRect.width() * 9 / 16;
        Rect rect;
        switch (getCurrentSystemBarStatus(act)) {
            case ALWAYS_CANCELED:
            case REGION_SUPPRESS:
                // Centred on the display; 1920x1080 gives left 240, top 0, rect (240, 0, 1680,
                // 1080). An offset goes negative when the box is larger than the display on that
                // axis.
                int left = (dispRect.width() - intersectionWidth) / 2;
                int top = (dispRect.height() - intersectionHeight) / 2;
                rect = new Rect(
                        left,
                        top,
                        left + intersectionWidth,
                        top + intersectionHeight);
                break;
            case REGION_ASSIGNED:
            case REGION_OVERLAID:
                // In these statuses the box starts at the display origin instead of being centred.
                rect = new Rect(
                        0,
                        0,
                        intersectionWidth,
                        intersectionHeight);
                break;
            default:
                throw new IllegalStateException("calculateIntersectionRect()"
                        + ":[Unexpected system bar status.]");
        }
        return rect;
    }

    /**
     * This method is to obtain anchor rect of intersection for given rect.<BR>
     *
     * @param act Activity.
     * @param dispRect Rect in display.
     * @param intersectionRect Intersection rect in display.
     * @return Anchor rect of intersection in display.
     */
    public static Rect getAnchorRect(Activity act, Rect dispRect, Rect intersectionRect) {
        int anchorLeft, anchorRight;
        switch (getCurrentSystemBarStatus(act)) {
            case ALWAYS_CANCELED:
            case REGION_SUPPRESS:
                // Only the width of intersectionRect is used; its own left and top are ignored.
                // The anchor always spans the full display height.
                anchorLeft = (dispRect.width() - intersectionRect.width()) / 2;
                anchorRight = anchorLeft + intersectionRect.width();
                break;
            case REGION_ASSIGNED:
            case REGION_OVERLAID:
                anchorLeft = 0;
                anchorRight = intersectionRect.width();
                break;
            default:
                throw new IllegalStateException("calculateAnchorRect()"
                        + ":[Unexpected system bar status.]");
        }
        return new Rect(
                anchorLeft,
                0,
                anchorRight,
                dispRect.height());
    }

    /**
     * This method is to obtain display rect for given activity.<BR>
     *
     * @param act Activity.
     * @return Rect in display.
     */
    public static Rect getDisplayRect(Activity act) {
        WindowManager wm = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        Point size = new Point();
        // Display.getSize reports the area available to apps, which leaves out the navigation bar,
        // so the handset branch below adds the bar back.
        disp.getSize(size);
        int width, height;
        switch (getCurrentSystemBarStatus(act)) {
            case ALWAYS_CANCELED:
                // Each branch puts the longer side in width, so the result is landscape-shaped
                // whatever the current rotation.
                if (size.y < size.x) {
                    width = size.x;
                    height = size.y;
                } else {
                    width = size.y;
                    height = size.x;
                }
                break;
            case REGION_SUPPRESS:
            case REGION_ASSIGNED:
            case REGION_OVERLAID:
                // Tablets take the size as reported, without adding a navigation bar.
                if (isTablet(act)) {
                    if (size.y < size.x) {
                        width = size.x;
                        height = size.y;
                    } else {
                        width = size.y;
                        height = size.x;
                    }
                    break;
                }
                // The bar height is added to the longer side only, e.g. 1776x1080 with a 144 bar
                // gives 1920x1080.
                int systemBarHeight = LayoutDependencyResolver.getNavigationBarHeight(act);
                if (size.y < size.x) {
                    width = size.x + systemBarHeight;
                    height = size.y;
                } else {
                    width = size.y + systemBarHeight;
                    height = size.x;
                }
                break;
            default:
                throw new RuntimeException("getDisplayRect():[Unexpected system bar status]");
        }
        return new Rect(0, 0, width, height);
    }

    /**
     * This method is to obtain display rect for given activity with landscape
     * oriented size.<BR>
     *
     * @param act Activity.
     * @return Rect in display.
     */
    public static Rect getLandscapeDisplayRect(Activity act) {
        Rect disp = getDisplayRect(act);
        Rect ret;
        // getDisplayRect already puts the longer side in width, so this returns the same size.
        if (disp.height() < disp.width()) {
            ret = new Rect(
                    0,
                    0,
                    disp.width(),
                    disp.height());
        } else {
            ret = new Rect(
                    0,
                    0,
                    disp.height(),
                    disp.width());
        }
        return ret;
    }

    /**
     * This method is to obtain display rect for given activity with portrait
     * oriented size.<BR>
     *
     * @param act Activity.
     * @return Rect in display.
     */
    public static Rect getPortraitDisplayRect(Activity act) {
        Rect disp = getDisplayRect(act);
        Rect ret;
        // Swaps so that width is the shorter side; a square display comes back unchanged.
        if (disp.width() < disp.height()) {
            ret = new Rect(
                    0,
                    0,
                    disp.width(),
                    disp.height());
        } else {
            ret = new Rect(
                    0,
                    0,
                    disp.height(),
                    disp.width());
        }
        return ret;
    }

    /**
     * Request to dim system bars.
     *
     * @param targetView The target view.
     */
    public static void requestToDimSystemUi(View targetView) {
        // A null view is ignored and no layout is requested.
        if (targetView != null) {
            // Tablets get no flag change in any status; ALWAYS_CANCELED sets nothing but still
            // requests a layout.
            switch (getCurrentSystemBarStatus(targetView.getContext())) {
                case REGION_SUPPRESS:
                    if (!isTablet(targetView.getContext())) {
                        // setSystemUiVisibility replaces the view's whole flag set, so flags set
                        // earlier by other code are cleared.
                        targetView.setSystemUiVisibility(
                                NavigationBarExtensions.SYSTEM_UI_FLAG_SUPPRESS_NAVIGATION);
                    }
                    break;
                case REGION_ASSIGNED:
                    targetView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    break;
                case REGION_OVERLAID:
                    if (!isTablet(targetView.getContext())) {
                        targetView.setSystemUiVisibility(
                                NavigationBarExtensions.SYSTEM_UI_FLAG_SUPPRESS_NAVIGATION);
                    }
                    break;
                default:
                    // Just pass
                    break;
            }
            targetView.requestLayout();
        }
    }

    /**
     * Request to recover system bars.
     *
     * @param targetView The target view.
     */
    public static void requestToRecoverSystemUi(View targetView) {
        if (targetView != null) {
            // ALWAYS_CANCELED and REGION_ASSIGNED leave the flags untouched here, so a low-profile
            // flag set when dimming remains.
            switch (getCurrentSystemBarStatus(targetView.getContext())) {
                case REGION_SUPPRESS:
                    if (!isTablet(targetView.getContext())) {
                        targetView.setSystemUiVisibility(
                                NavigationBarExtensions.SYSTEM_UI_FLAG_SUPPRESS_NAVIGATION);
                    }
                    break;
                case REGION_OVERLAID:
                    if (!isTablet(targetView.getContext())) {
                        // Replaces the suppress flag set when dimming with one that lets the
                        // layout extend under the navigation bar.
                        targetView.setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                    }
                    break;
                default:
                    // Just pass
                    break;
            }
            targetView.requestLayout();
        }
    }

    /**
     * This method is to obtain button index for capturing mode.<BR>
     *
     * @return the button index of capturing mode.
     */
    public static int getCapturingModeSelectorButtonIndex() {
        // Always 0, on every device and in every status.
        return 0;
    }

    /**
     * This method provides Rect for items container on the right side of screen.
     *
     * @param act Activity.
     * @param anchorIconSize Width of anchor icon.
     * @param dispRect Rect on display.
     * @param intersectionRect Intersection of 4:3 rectangle and screen.
     * @param anchorRect Anchor rectangle.
     * @return Rect of right container.
     */
    public static Rect getRightItemsContainerRect(Activity act, int anchorIconSize, Rect dispRect,
            Rect intersectionRect, Rect anchorRect) {
        int rightContainerWidth;
        switch (getCurrentSystemBarStatus(act)) {
            case ALWAYS_CANCELED:
            case REGION_SUPPRESS:
            case REGION_ASSIGNED:
                // Space to the right of the anchor. The icon must fit strictly; an exactly equal
                // width takes the else branch.
                int preferredRightContainerWidth = dispRect.width() - anchorRect.right;
                if (anchorIconSize < preferredRightContainerWidth) {
                    if (isTablet(act)) {
                        // Tablets use one item slot instead: an intersection height of 1080 over 5
                        // items gives 216. Integer division throws ArithmeticException if
                        // getLeftItemCount returns 0.
                        rightContainerWidth =
                                intersectionRect.height()
                                / LayoutDependencyResolver.getLeftItemCount(act);
                    } else {
                        rightContainerWidth = preferredRightContainerWidth;
                    }
                } else {
                    // Same value as preferredRightContainerWidth, with one item slot added on top,
                    // e.g. 240 + 1080/5 = 456.
                    int paddingRight = dispRect.width() - anchorRect.right;
                    rightContainerWidth = paddingRight
                            + intersectionRect.height()
                            / LayoutDependencyResolver.getLeftItemCount(act);
                }
                break;
            case REGION_OVERLAID:
                int systemBarHeight = LayoutDependencyResolver.getNavigationBarHeight(act);
                // The icon must fit beside the navigation bar, yet the fitting branch adds the bar
                // back, so the result is the full space right of the anchor: 1920 - 1440 = 480
                // with a 144 bar.
                preferredRightContainerWidth = dispRect.width() - anchorRect.right - systemBarHeight;
                if (anchorIconSize < preferredRightContainerWidth) {
                    rightContainerWidth = preferredRightContainerWidth + systemBarHeight;
                } else {
                    int paddingRight = dispRect.width() - anchorRect.right;
                    rightContainerWidth = paddingRight
                            + intersectionRect.height()
                            / LayoutDependencyResolver.getLeftItemCount(act);
                }
                break;
            default:
                throw new IllegalStateException("setupRightItemsContainer()"
                        + ":[Unexpected system bar status.]");
        }
        // Height always matches the intersection and the origin is 0,0; placement is left to the
        // caller.
        return new Rect(0, 0, rightContainerWidth, intersectionRect.height());
    }
}
