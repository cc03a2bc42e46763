/*
 * Callback with two events: onAcquired, which reports GPS and network flags, and onLost.
 */
package com.sonyericsson.cameracommon.mediasaving.location;

public interface LocationAcquiredListener {
    public void onAcquired(boolean isGps, boolean isNetwork);
    public void onLost();
}
