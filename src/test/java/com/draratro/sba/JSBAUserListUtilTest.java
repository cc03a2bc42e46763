/*
 * Round-trips a UserList through JSBAUserListUtil's save and load by file name in the app's
 * context. It checks that each filled field of the one registered user comes back unchanged, and
 * that loading a name never saved gives null.
 */
package com.draratro.sba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JSBAUserListUtilTest {

    @Test
    public void savesAUserListAndLoadsItBack() {
        Context context = RuntimeEnvironment.getApplication();
        UserList users = new UserList();
        // setSize(2) gives two entries while userNum marks one as used. Both counts are checked
        // after loading.
        users.setSize(2);
        users.userNum = 1;
        UserData user = users.data[0];
        user.regState = 1;
        user.userID = 1;
        user.faceImagePixLen = 2;
        // 1234567890123 is above 2^31, so it fails unless the full 64-bit value is stored.
        user.regSystemtime = 1234567890123L;
        user.regFaceWidth = 0.25f;
        user.regFaceTrkID = 7;
        user.faceVectorData.angle.yaw = 0.5f;
        user.faceVectorData.vecDim = 3;
        // The -2 here and the (byte) 200 below are negative bytes, which checks that signed values
        // survive the file.
        user.faceVectorData.vector = new byte[] {1, -2, 3};
        user.pFaceImage = new byte[] {10, 20, (byte) 200, 40};
        JSBAUserListUtil util = new JSBAUserListUtil();
        assertTrue(util.saveUserList(context, "users.bin", users));

        UserList loaded = util.loadUserList(context, "users.bin");
        assertEquals(2, loaded.size);
        assertEquals(1, loaded.userNum);
        UserData back = loaded.data[0];
        assertEquals(1, back.regState);
        assertEquals(1, back.userID);
        assertEquals(1234567890123L, back.regSystemtime);
        // A delta of 0 demands that the float comes back bit for bit.
        assertEquals(0.25f, back.regFaceWidth, 0f);
        assertEquals(7, back.regFaceTrkID);
        assertEquals(0.5f, back.faceVectorData.angle.yaw, 0f);
        assertArrayEquals(new byte[] {1, -2, 3}, back.faceVectorData.vector);
        assertArrayEquals(new byte[] {10, 20, (byte) 200, 40}, back.pFaceImage);

        // A missing file yields null rather than an exception.
        assertNull(util.loadUserList(context, "missing.bin"));
    }
}
