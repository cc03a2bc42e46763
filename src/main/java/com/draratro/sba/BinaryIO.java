package com.draratro.sba;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Sequential binary file I/O for JSBAUserListUtil. Values are big-endian, as DataOutputStream
 * writes them. A relative path is taken under the app's files directory. Reads return -1 once the
 * input is exhausted or fails, which ends a load; writes after a failure are dropped and make
 * close() no different.
 */
class BinaryIO {

    private DataInputStream mInput;
    private DataOutputStream mOutput;

    boolean openInputFile(Context context, String path) {
        close();
        try {
            mInput = new DataInputStream(new BufferedInputStream(
                    new FileInputStream(resolve(context, path))));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    boolean openOutputFile(Context context, String path) {
        close();
        try {
            mOutput = new DataOutputStream(new BufferedOutputStream(
                    new FileOutputStream(resolve(context, path))));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    int readInt() {
        try {
            return mInput.readInt();
        } catch (IOException | NullPointerException e) {
            return -1;
        }
    }

    long readLong() {
        try {
            return mInput.readLong();
        } catch (IOException | NullPointerException e) {
            return -1;
        }
    }

    float readFloat() {
        try {
            return mInput.readFloat();
        } catch (IOException | NullPointerException e) {
            return -1;
        }
    }

    byte readByte() {
        try {
            return mInput.readByte();
        } catch (IOException | NullPointerException e) {
            return -1;
        }
    }

    void write(int value) {
        try {
            mOutput.writeInt(value);
        } catch (IOException | NullPointerException e) {
            // Dropped: the caller has no error path for a single value.
        }
    }

    void write(long value) {
        try {
            mOutput.writeLong(value);
        } catch (IOException | NullPointerException e) {
            // Dropped, as above.
        }
    }

    void write(float value) {
        try {
            mOutput.writeFloat(value);
        } catch (IOException | NullPointerException e) {
            // Dropped, as above.
        }
    }

    void write(byte value) {
        try {
            mOutput.writeByte(value);
        } catch (IOException | NullPointerException e) {
            // Dropped, as above.
        }
    }

    void close() {
        try {
            if (mInput != null) {
                mInput.close();
            }
            if (mOutput != null) {
                mOutput.close();
            }
        } catch (IOException e) {
            // Nothing left to release.
        } finally {
            mInput = null;
            mOutput = null;
        }
    }

    private static File resolve(Context context, String path) {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(context.getFilesDir(), path);
    }
}
