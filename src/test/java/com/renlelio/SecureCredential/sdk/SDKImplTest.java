/*
 * Checks that SDKImpl's symmetric encrypt and decrypt round-trip under algorithm id 1025 with a
 * 16-byte key the caller supplies.
 */
package com.renlelio.SecureCredential.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SDKImplTest {
    @Test
    public void sm4WithAGivenKeyWorksWithoutTheService() {
        SDKImpl sdk = SDKImpl.getIntence(RuntimeEnvironment.getApplication());
        byte[] key = "0123456789abcdef".getBytes();
        byte[] cipher = sdk.symEncrypt(1025, "contract".getBytes(), key);
        // The error code is read right after symEncrypt, before symDecrypt can overwrite it.
        assertEquals(0, sdk.getLastErrorCode());
        assertArrayEquals("contract".getBytes(), sdk.symDecrypt(1025, cipher, key));
    }
}
