/*
 * Runs JSFacePlus on a 160×120 grey image with two bright boxes. One test detects faces with parts
 * enabled, makes a face vector for each face and scores their similarity. The other checks that
 * comparing vector arrays refuses an array whose vector was never made.
 */
package com.draratro.sfaceplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draratro.Frames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSFacePlusTest {

    @Test
    public void detectsTwoFacesWithPartsAndScoresTheirVectors() {
        JSFacePlus engine = new JSFacePlus();
        EngineConfig config = new EngineConfig();
        // The current config is read first, so that only extraDetMode differs from the engine's
        // own settings.
        engine.getEngineConfig(config);
        config.extraDetMode = ExtraDetectionMode.SFACE_EXTRA_DET_PARTS;
        engine.setEngineConfig(config);
        // The image is 160 × 120 = 19200 luma bytes. The first box covers x 10..60 and y 20..80 at
        // luminance 250; the second covers x 100..140 and y 30..70 at 210.
        byte[] image = Frames.grey(160 * 120, 160,
                new int[] {10, 20, 60, 80, 250}, new int[] {100, 30, 140, 70, 210});

        FaceAreaArray faces = new FaceAreaArray();
        engine.detectFace(image, 160, 120, faces);
        assertEquals(2, faces.getArraySize());
        // Element 0 is the 50×60 box and element 1 the 40×40 one, and this order is asserted.
        AreaInfo big = faces.getElement(0);
        assertEquals(10f, big.x, 0f);
        assertEquals(20f, big.y, 0f);
        assertEquals(50f, big.width, 0f);
        assertEquals(60f, big.height, 0f);
        assertEquals(100f, faces.getElement(1).x, 0f);
        assertTrue(big.parts.isPartsLocated > 0);
        // The right eye is expected at 10 + 0.3 × 50 = 25.
        assertEquals(10f + 50f * 0.3f, big.getReye().x, 1e-3f);

        FaceVectorData self = new FaceVectorData();
        FaceVectorData other = new FaceVectorData();
        engine.makeFaceVector(image, 160, 120, big, self);
        engine.makeFaceVector(image, 160, 120, faces.getElement(1), other);
        // The vector length equals the engine's vector dimension.
        assertEquals(engine.getFaceVectorDim(), self.vector.length);
        // A vector scores exactly 1 against itself, and the other box scores below 0.9.
        assertEquals(1f, engine.calcSimilarity(self, self), 0f);
        assertTrue(engine.calcSimilarity(self, other) < 0.9f);
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesToCompareArraysWhenTheSecondHoldsAnUnmadeVector() {
        JSFacePlus engine = new JSFacePlus();
        FaceVectorArray made = new FaceVectorArray();
        made.setSize(1);
        // The first array holds a zero-filled vector of the full dimension. The second keeps
        // whatever setSize gave it.
        made.data[0].vector = new byte[engine.getFaceVectorDim()];
        FaceVectorArray unmade = new FaceVectorArray();
        unmade.setSize(1);
        // The vector in the second array was never made, so IllegalArgumentException is expected.
        engine.calcSimilarity(made, unmade);
    }
}
