package com.velnenor.android.addoncamera.selfportrait.review;

/**
 * ReviewWindowListener used to monitor when the Review window is opened or closed.
 */
public interface ReviewWindowListener {

    /**
     * onReviewWindowOpen is called when the Review window is opened.
     */
    void onReviewWindowOpen();

    /**
     * onReviewWindowClose is called when the Review window is closed.
     */
    void onReviewWindowClose();
}
