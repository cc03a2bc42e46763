package com.velnenor.cameracommon.opengl;

import android.content.Context;
import android.opengl.Matrix;
import android.view.View;

/**
 * Base of the elements drawn on a GL view. It holds the element's matrices and the size of its
 * quad in GL units, taken from the root view it is drawn on.
 */
public abstract class RenderBase {

    /**
     * Matrix applied last, set by the owner for each frame.
     */
    protected float[] mGlobalMatrix = new float[16];

    /**
     * Scales and translations of this element, in the order they were requested.
     */
    protected float[] mSequencedLocalMatrix = new float[16];

    private boolean mIsVisible = true;

    private float mWidthNorm = 0.0f;

    private float mHeightNorm = 0.0f;

    /**
     * Constructor.
     *
     * @param context Context.
     * @param rootView The view this element is drawn on.
     */
    public RenderBase(Context context, View rootView) {
        Matrix.setIdentityM(mGlobalMatrix, 0);
        Matrix.setIdentityM(mSequencedLocalMatrix, 0);
        updateRootView(rootView);
    }

    /**
     * Releases the element. The base holds no GL object; subclasses free their own.
     */
    public void release() {
        // Nothing to free here.
    }

    /**
     * Draws the element with the current GL context.
     */
    public abstract void render();

    /**
     * @return true if the element is drawn by render().
     */
    public boolean isVisible() {
        return mIsVisible;
    }

    /**
     * @return Half the width of the quad in GL units: 1.0 when the root view is at least as wide
     *     as high, else its width over its height.
     */
    public float getWidthNorm() {
        return mWidthNorm;
    }

    /**
     * @return Half the height of the quad in GL units: 1.0 when the root view is at least as high
     *     as wide, else its height over its width. A 1920x1080 view gives 0.5625.
     */
    public float getHeightNorm() {
        return mHeightNorm;
    }

    /**
     * Sets the global matrix for the next render and starts a new sequence of local transforms.
     *
     * @param matrix 4x4 matrix, column major.
     */
    public void setGlobalMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, mGlobalMatrix, 0, mGlobalMatrix.length);
        // The owner sets the global matrix once per frame before scaling and translating, so the
        // local transforms of the previous frame are dropped here.
        Matrix.setIdentityM(mSequencedLocalMatrix, 0);
    }

    /**
     * Scales the element after the transforms requested so far.
     */
    public void scale(float x, float y, float z) {
        float[] scaler = new float[16];
        Matrix.setIdentityM(scaler, 0);
        Matrix.scaleM(scaler, 0, x, y, z);
        applyLocal(scaler);
    }

    /**
     * Translates the element after the transforms requested so far. The translation is not
     * scaled by earlier scale() calls.
     */
    public void translate(float x, float y, float z) {
        float[] translator = new float[16];
        Matrix.setIdentityM(translator, 0);
        Matrix.translateM(translator, 0, x, y, z);
        applyLocal(translator);
    }

    /**
     * Replaces the root view and takes the quad size from it. A subclass builds its vertices from
     * the norms when its shader program is set, so the owner sets the program again after this.
     *
     * @param rootView The view this element is drawn on.
     */
    public void updateRootView(View rootView) {
        int width = rootView.getWidth();
        int height = rootView.getHeight();
        // A view that has no size yet gives an empty quad.
        float longer = Math.max(1, Math.max(width, height));
        mWidthNorm = width / longer;
        mHeightNorm = height / longer;
    }

    private void applyLocal(float[] transform) {
        float[] result = new float[16];
        Matrix.multiplyMM(result, 0, transform, 0, mSequencedLocalMatrix, 0);
        System.arraycopy(result, 0, mSequencedLocalMatrix, 0, result.length);
    }
}
