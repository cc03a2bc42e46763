// Stand-in for the window system's handling of a SurfaceView's surface on the platform the app
// targets (KitKat): there SurfaceView.setVisibility updates the surface at once, so hiding the
// view destroys its surface and showing it again creates a new one, each told to the holder's
// callbacks before setVisibility returns (the app hides and shows the view to reopen the camera
// and on pause and resume). Robolectric's SurfaceView makes no surface and calls no callback.
package com.velnenor.stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;

@Implements(SurfaceView.class)
public class ShadowWindowSurfaceView extends ShadowSurfaceView {

    @RealObject
    private SurfaceView mView;

    @Implementation
    protected void setVisibility(int visibility) {
        boolean wasVisible = mView.getVisibility() == View.VISIBLE;
        reflector(SurfaceViewReflector.class, mView).setVisibility(visibility);
        boolean visible = visibility == View.VISIBLE;
        if (wasVisible == visible || !mView.isAttachedToWindow()) {
            return;
        }
        FakeSurfaceHolder holder = getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            if (visible) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, mView.getWidth(),
                        mView.getHeight());
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
    }

    @ForType(SurfaceView.class)
    interface SurfaceViewReflector {
        @Direct
        void setVisibility(int visibility);
    }
}
