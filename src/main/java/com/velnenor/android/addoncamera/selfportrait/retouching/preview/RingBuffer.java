package com.velnenor.android.addoncamera.selfportrait.retouching.preview;

/**
 * A ring of equally sized frame buffers. The current buffer is the one at the ring position, the
 * next one follows it, and increment() moves the position on by one.
 */
public class RingBuffer {

    @SuppressWarnings("unused")
    private static final String TAG = RingBuffer.class.getSimpleName();

    private byte[][] mBuffers;
    private int mPosition = 0;

    /**
     * @param count number of buffers.
     * @param bufferLength length of each buffer in bytes.
     */
    public RingBuffer(int count, int bufferLength) {
        mBuffers = new byte[count][bufferLength];
    }

    public byte[] getCurrent() {
        return mBuffers[mPosition];
    }

    public byte[] getNext() {
        return mBuffers[(mPosition + 1) % mBuffers.length];
    }

    public void increment() {
        mPosition = (mPosition + 1) % mBuffers.length;
    }

    /**
     * Drops the buffers; the ring must not be used afterwards.
     */
    public void release() {
        mBuffers = null;
    }
}
