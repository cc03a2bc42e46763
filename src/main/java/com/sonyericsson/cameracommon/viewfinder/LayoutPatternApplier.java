package com.sonyericsson.cameracommon.viewfinder;

/**
 * Shows and hides the widgets of a {@link BaseViewFinderLayout} for a {@link LayoutPattern}.
 */
public interface LayoutPatternApplier {

    /**
     * Binds the applier to the layout whose widgets it changes.
     * @param layout The view finder layout.
     * @param oneshot True if the activity is a ONESHOT camera.
     */
    public void setup(BaseViewFinderLayout layout, boolean oneshot);

    /**
     * Changes the widgets of the layout to the pattern.
     * @param pattern The pattern to show.
     */
    public void apply(LayoutPattern pattern);
}
