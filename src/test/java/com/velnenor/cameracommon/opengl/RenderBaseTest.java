/*
 * Exercises RenderBase through a YuvFrame. It checks the normalized quad size derived from the
 * root view's laid-out size, and how local transforms combine once a global matrix is set. Both
 * tests read internal matrices directly, so they need the same package.
 */
package com.velnenor.cameracommon.opengl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.opengl.Matrix;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The quad size follows the root view, and each frame's local transforms start anew with its
 * global matrix and apply in the order requested.
 */
@RunWith(RobolectricTestRunner.class)
public class RenderBaseTest {

    /**
     * The view is laid out so that its width and height are the given sizes; a view that was never
     * laid out reports 0 for both.
     */
    private static View viewOf(int width, int height) {
        View view = new View(RuntimeEnvironment.getApplication());
        view.layout(0, 0, width, height);
        return view;
    }

    @Test
    public void normsFollowTheLongerSideOfTheRootView() {
        YuvFrame frame = new YuvFrame(RuntimeEnvironment.getApplication(), viewOf(1920, 1080));
        assertEquals(1.0f, frame.getWidthNorm(), 1e-6f);
        // The longer side maps to 1 and the shorter keeps the ratio: 1080 / 1920 = 0.5625.
        assertEquals(0.5625f, frame.getHeightNorm(), 1e-6f);

        frame.updateRootView(viewOf(1080, 1920));
        assertEquals(0.5625f, frame.getWidthNorm(), 1e-6f);
        assertEquals(1.0f, frame.getHeightNorm(), 1e-6f);
    }

    @Test
    public void globalMatrixRestartsTheLocalTransforms() {
        YuvFrame frame = new YuvFrame(RuntimeEnvironment.getApplication(), viewOf(640, 480));
        float[] global = new float[16];
        Matrix.setIdentityM(global, 0);
        Matrix.translateM(global, 0, 0.0f, 0.0f, -5.0f);

        // This scale comes before setGlobalMatrix. The corner check below shows no factor of 7, so
        // setting the global matrix discards it.
        frame.scale(7.0f, 7.0f, 7.0f);
        frame.setGlobalMatrix(global);
        assertArrayEquals(global, frame.mGlobalMatrix, 0.0f);

        // Scaled, mirrored, then moved: the move is not scaled.
        frame.scale(2.0f, 3.0f, 1.0f);
        frame.scale(-1.0f, 1.0f, 1.0f);
        frame.translate(0.5f, 0.25f, 0.0f);
        float[] corner = new float[4];
        // Corner (1, 1): scaled to (2, 3), mirrored to (-2, 3), moved to (-1.5, 3.25). Applying
        // the move first would give (-3, 3.75) instead. z stays 0, so the global matrix's -5 move
        // is not part of this matrix.
        Matrix.multiplyMV(corner, 0, frame.mSequencedLocalMatrix, 0,
                new float[] {1.0f, 1.0f, 0.0f, 1.0f}, 0);
        assertArrayEquals(new float[] {-1.5f, 3.25f, 0.0f, 1.0f}, corner, 1e-6f);
    }
}
