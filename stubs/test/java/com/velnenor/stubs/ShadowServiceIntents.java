// Stand-in for the platform's check of service intents (ContextImpl.validateServiceIntent), which
// Robolectric applies to every app: Android refuses an implicit intent only from an app that
// targets Lollipop or later, and lets an older app (this one targets KitKat) bind implicitly.
package com.velnenor.stubs;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = "android.app.ContextImpl")
public class ShadowServiceIntents extends ShadowContextImpl {

    @Override
    protected void validateServiceIntent(Intent service) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion
                >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(service);
        }
    }
}
