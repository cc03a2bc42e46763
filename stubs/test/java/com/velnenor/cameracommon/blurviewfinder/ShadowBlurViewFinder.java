// Stand-in for the vendor native library "blurviewfinder" that BlurViewFinder loads: as a
// Robolectric shadow it makes the loadLibrary call a no-op. Its one native, splitYuv, has no caller.
package com.velnenor.cameracommon.blurviewfinder;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextureView;

/**
 * Extends the shadow of the view's nearest shadowed ancestor, TextureView, as Robolectric needs.
 */
@Implements(BlurViewFinder.class)
public class ShadowBlurViewFinder extends ShadowTextureView {
}
