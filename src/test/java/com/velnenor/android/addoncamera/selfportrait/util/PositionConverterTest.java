package com.velnenor.android.addoncamera.selfportrait.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Faces in view coordinates: face space to view pixels and back.
 */
@RunWith(RobolectricTestRunner.class)
public class PositionConverterTest {

    @Test
    public void mapsFaceSpaceOntoTheSurfaceAndBack() {
        PositionConverter converter = PositionConverter.getInstance();
        converter.init(false, 0, new Rect(0, 0, 2000, 1000), new Rect(0, 0, 640, 480));

        assertEquals(new Rect(0, 0, 1000, 500),
                converter.convertToView(new Rect(-1000, -1000, 0, 0)));
        assertEquals(new Rect(-1000, -1000, 0, 0),
                converter.convertFaceToDevice(new Rect(0, 0, 1000, 500)));
    }

    @Test
    public void frontCameraIsMirroredBeforeTheDisplayOrientationTurnsIt() {
        PositionConverter converter = PositionConverter.getInstance();
        converter.init(true, 90, new Rect(0, 0, 100, 100), new Rect(0, 0, 640, 480));
        converter.setSurfaceSize(1080, 1920);

        // Top left quarter of the face space: mirrored to the top right, turned to the bottom
        // right. Swapped edges, as the preview retoucher hands them over, give the same area.
        Rect view = new Rect(810, 1440, 1080, 1920);
        assertEquals(view, converter.convertToView(new Rect(-1000, -1000, -500, -500)));
        assertEquals(view, converter.convertToView(new Rect(-1000, -500, -500, -1000)));
        assertEquals(new Rect(-1000, -1000, -500, -500), converter.convertFaceToDevice(view));
    }
}
