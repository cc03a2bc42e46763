// Stand-in for the phone platform's navigation bar extension of the view framework.
package com.sonyericsson.view;

import android.view.View;

/**
 * System UI flags the platform adds to those of {@link View}.
 */
public class NavigationBarExtensions {

    /**
     * Keeps the navigation bar away while the view is shown. The public framework's nearest flag
     * is {@link View#SYSTEM_UI_FLAG_HIDE_NAVIGATION}.
     */
    public static final int SYSTEM_UI_FLAG_SUPPRESS_NAVIGATION = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    private NavigationBarExtensions() {
    }
}
