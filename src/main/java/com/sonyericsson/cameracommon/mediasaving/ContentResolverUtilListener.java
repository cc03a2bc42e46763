package com.sonyericsson.cameracommon.mediasaving;

import android.net.Uri;

/**
 * Told when a stored content has been deleted.
 */
public interface ContentResolverUtilListener {

    /**
     * @param result True if the content was deleted.
     * @param deleteUri The Uri of the content that was to be deleted.
     */
    public void onDeleted(boolean result, Uri deleteUri);
}
