package com.velnenor.cameracommon.gltextureview;

import android.content.Context;

/**
 * A GLTextureView laid over other views: what it draws may be translucent, and where it clears
 * to transparent the views behind it show.
 */
public class ExtendedGLTextureView extends GLTextureView {

    /**
     * Constructor.
     *
     * @param context Context.
     */
    public ExtendedGLTextureView(Context context) {
        super(context);
        setOpaque(false);
    }
}
