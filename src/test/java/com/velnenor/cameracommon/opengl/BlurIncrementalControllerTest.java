/*
 * Steps a BlurIncrementalController toward a target and, after each apply, reads the alpha it
 * wrote into an AlphaMaskedBlurredYuvFrame.
 */
package com.velnenor.cameracommon.opengl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The overlay blur fades in step by step up to its target, and a reset starts it over.
 */
@RunWith(RobolectricTestRunner.class)
public class BlurIncrementalControllerTest {

    @Test
    public void blurFadesInByStepsAndResets() {
        AlphaMaskedBlurredYuvFrame frame = new AlphaMaskedBlurredYuvFrame(
                RuntimeEnvironment.getApplication(), new View(RuntimeEnvironment.getApplication()));
        AlphaMaskedBlurredYuvFrame.BlurIncrementalController controller =
                new AlphaMaskedBlurredYuvFrame.BlurIncrementalController(0.0f, 0.4f);
        controller.setTargetElement(frame);
        controller.updateTarget(1.0f);

        float[] seen = new float[3];
        for (int i = 0; i < seen.length; i++) {
            controller.update();
            controller.applyActual();
            seen[i] = frame.mAlpha;
        }
        // 0.4, 0.8, then 1.2 capped at the target 1.0. The 1e-6 tolerance absorbs the rounding in
        // summing float steps.
        assertArrayEquals(new float[] {0.4f, 0.8f, 1.0f}, seen, 1e-6f);

        controller.resetActual();
        // After the reset, applying writes the start value 0 back to the frame.
        controller.applyActual();
        assertEquals(0.0f, frame.mAlpha, 0.0f);
    }
}
