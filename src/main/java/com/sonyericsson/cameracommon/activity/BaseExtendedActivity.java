package com.sonyericsson.cameracommon.activity;

/**
 * The base that the camera activities extend; everything they share is in {@link BaseActivity}.
 */
public abstract class BaseExtendedActivity extends BaseActivity {
}
