package com.alderel.JShcaCciStd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.alderel.sm2utils.JSm2Utils;
import com.renlelio.SecureCredential.sdk.SDKImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class JShcaCciStdTest {

    @Test
    public void withoutTheCredentialServiceNoKeyIsMadeOrUsed() {
        JShcaCciStd sdk = JShcaCciStd.getIntence(RuntimeEnvironment.getApplication());
        // the soft crypto device is named by the SIM: without one the service isn't even asked
        assertEquals(-36, sdk.initService("app", false, "", 0, false));
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimSerialNumber("89860000000000000001");
        assertEquals(SDKImpl.ERROR_SERVER_UNREACHABLE, sdk.initService("app", false, "", 0, false));
        assertEquals(SDKImpl.ERROR_NOT_INITIALIZED, sdk.genSM2KeyPair("CN=user").retcode);
        assertNull(sdk.doSM2Signature(new byte[]{1}, "container", "123456"));
    }

    @Test
    public void anSm2CipherTravelsAsAsn1AndBack() {
        byte[] raw = new byte[1 + 64 + 32 + 20];
        new Random(7).nextBytes(raw);
        raw[0] = 0x04;
        raw[1] = 0;
        assertArrayEquals(raw, JSm2Utils.toAsn1DecodeWithSM2Cipher(JSm2Utils.toAns1EncodeWithSM2Cipher(raw)));
        assertNull(JSm2Utils.toAsn1EncodeWithSM2Sign(new byte[10]));
    }
}
