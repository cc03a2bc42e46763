/*
 * Checks that Zoombar.updateZoomPosition moves the thumb along the track in proportion to
 * step/max. The track length is the slider width minus the thumb width.
 */
package com.sonyericsson.cameracommon.zoombar;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import com.sonyericsson.cameracommon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The thumb of the zoom bar stands at the share of the track that the zoom step is of the
 * maximum step.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoombarTest {

    @Test
    public void thumbStandsAtTheZoomStep() {
        Zoombar bar = (Zoombar) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.zoombar, null);
        View thumb = bar.findViewById(R.id.zoombar_thumb);
        Resources res = bar.getResources();
        int track = res.getDimensionPixelSize(R.dimen.zoom_slider_width)
                - res.getDimensionPixelSize(R.dimen.zoom_thumb_width);

        // Step 15 of max 60 is a quarter, so the thumb sits at track/4.
        bar.updateZoomPosition(15, 60);
        assertEquals(track / 4f, thumb.getTranslationX(), 0.01f);
        // Step 60 of 60 puts the thumb at the full track length.
        bar.updateZoomPosition(60, 60);
        assertEquals(track, thumb.getTranslationX(), 0.01f);
        // A max of 0 must leave the thumb at 0 rather than divide by zero.
        bar.updateZoomPosition(3, 0);
        assertEquals(0f, thumb.getTranslationX(), 0.01f);
    }
}
