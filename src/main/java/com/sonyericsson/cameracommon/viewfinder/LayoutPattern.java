package com.sonyericsson.cameracommon.viewfinder;

/**
 * The sets of view finder widgets shown together; a {@link LayoutPatternApplier} maps each one to
 * the visibility of every widget.
 */
public enum LayoutPattern {
    PREVIEW,
    BLANK,
    ZOOMING,
    FOCUS_SEARCHING,
    FOCUS_DONE,
    CAPTURE,
    RECORDING,
    MODE_SELECTOR,
    SETTING,
}
