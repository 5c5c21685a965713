/*
 * Checks two things without hardware: which error codes the singleton device API returns for a bad
 * argument and for an absent device, and that an ECC public key blob survives a round trip through
 * its byte layout.
 */
package com.mividex.sdk.gm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.mividex.sdk.gm.beans.EccPublicKeyBlob;
import com.mividex.sdk.gm.esdevice.EsGMApiImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EsGMApiImplTest {

    @Test
    public void withoutAKeyDeviceCallsAreRefusedAfterTheirArgumentsAreChecked() {
        EsGMApiImpl api = EsGMApiImpl.getInstance();
        // An empty string gets a different code from a 16-character one, so the argument is
        // checked before the missing device is noticed. closeDevice takes no argument and gets the
        // device code directly.
        assertEquals(0x0A000006, api.devAuth(""));
        assertEquals(0x0A000005, api.devAuth("1234567812345678"));
        assertEquals(0x0A000005, api.closeDevice());
    }

    @Test
    public void aKeyBlobSerializesToTheDeviceLayoutAndBack() throws Exception {
        byte[] x = new byte[64];
        byte[] y = new byte[64];
        // Setting the last byte of x and the first byte of y shows that each coordinate lands
        // whole and in its own place.
        x[63] = 7;
        y[0] = 9;
        byte[] bytes = new EccPublicKeyBlob(256, x, y).serialize();
        // Four bytes of bit length, then the two 64-byte coordinates, make 132 bytes.
        assertEquals(4 + 64 + 64, bytes.length);
        // 256 is 0x100, so byte 0 reading 0 and byte 1 reading 1 means the length is written low
        // byte first.
        assertEquals(0, bytes[0] & 0xFF);
        assertEquals(1, bytes[1] & 0xFF);

        EccPublicKeyBlob back = new EccPublicKeyBlob();
        back.deSerialize(bytes, 0);
        assertEquals(256, back.bitLen);
        assertArrayEquals(x, back.xCoordinate);
        assertArrayEquals(y, back.yCoordinate);
    }
}
