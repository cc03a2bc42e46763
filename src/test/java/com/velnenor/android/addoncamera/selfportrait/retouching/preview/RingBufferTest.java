/*
 * Checks a ring of two 6-byte buffers. The current and next buffers are distinct arrays, and each
 * increment moves both by one slot, so after two increments the first buffer is current again.
 */
package com.velnenor.android.addoncamera.selfportrait.retouching.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class RingBufferTest {

    @Test
    public void incrementMovesCurrentAndNextAroundTheRing() {
        RingBuffer ring = new RingBuffer(2, 6);
        byte[] first = ring.getCurrent();
        byte[] second = ring.getNext();
        assertEquals(6, first.length);
        assertNotSame(first, second);

        ring.increment();
        assertSame(second, ring.getCurrent());
        assertSame(first, ring.getNext());
        ring.increment();
        assertSame(first, ring.getCurrent());
    }
}
