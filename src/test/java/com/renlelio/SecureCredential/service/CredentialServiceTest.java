/*
 * Exercises CredentialService, whose containers are written as properties files under the app's
 * files directory. initComponent must return 0 before generateKeyPair. The container id of each
 * generated pair is what the PIN, signing and certificate calls take. The first test checks that
 * signing needs the container's own PIN and that the signature verifies as SM3withSM2 against the
 * returned public key. The second checks that changing one PIN leaves another container's PIN info
 * as expected. The third checks that two containers made with the same PIN store different values.
 */
package com.renlelio.SecureCredential.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.renlelio.SecureCredential.CoreComponent.CryptoCoreFactory;
import com.renlelio.SecureCredential.bean.ResultVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.util.encoders.Hex;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class CredentialServiceTest {
    @Test
    public void anSm2ContainerSignsWithItsPinOnlyAndTheSignatureVerifiesWithItsKey() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CredentialService service = new CredentialService(context);
        assertEquals(0, service.initComponent("app"));
        ResultVo made = service.generateKeyPair("app", 103, "123456", "device", "");
        assertEquals(0, made.getResultCode());
        byte[] data = "contract".getBytes();

        // A wrong PIN makes signData return null rather than throw, and checkPin reports that same
        // wrong PIN as -13.
        assertNull(service.signData(103, data, "654321", made.getContainerId()));
        assertEquals(-13, service.checkPin("654321", made.getContainerId()).getResultCode());
        byte[] signature = service.signData(103, data, "123456", made.getContainerId());

        // The public key comes back as Base64 without line wraps. It decodes to an X.509
        // SubjectPublicKeyInfo, so the provider's EC key factory can rebuild it for verification.
        BouncyCastleProvider provider = new BouncyCastleProvider();
        Signature verifier = Signature.getInstance("SM3withSM2", provider);
        verifier.initVerify(KeyFactory.getInstance("EC", provider)
                .generatePublic(new X509EncodedKeySpec(Base64.decode(made.getPublicKey(), Base64.NO_WRAP))));
        verifier.update(data);
        assertTrue(verifier.verify(signature));
        assertEquals(-52, service.updateCert("app", "123456", made.getContainerId(), 101).getResultCode());
    }

    @Test
    public void changingOneContainersPinCostsAContainerWithAnotherPinNoTry() {
        CredentialService service = new CredentialService(RuntimeEnvironment.getApplication());
        assertEquals(0, service.initComponent("app"));
        assertEquals(0, service.generateKeyPair("app", 103, "111111", "device", "").getResultCode());
        String other = service.generateKeyPair("app", 103, "222222", "device", "").getContainerId();

        // modifyPin is given the app name and the old PIN, not a container id. So it must pick the
        // matching container out of both while the other keeps 6 in the third slot of its PIN
        // info.
        assertEquals(0, service.modifyPin("app", "111111", "333333").getResultCode());

        assertEquals(6, CryptoCoreFactory.getInstance().GetPINInfo(other)[2]);
    }

    @Test
    public void twoContainersMadeWithTheSamePinDoNotHoldTheSamePinDigest() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CredentialService service = new CredentialService(context);
        assertEquals(0, service.initComponent("app"));
        String[] stored = new String[2];
        for (int i = 0; i < 2; i++) {
            String id = service.generateKeyPair("app", 103, "123456", "device", "").getContainerId();
            Properties container = new Properties();
            // A container's file name is the hex of its id's bytes, with a c_ prefix under
            // softcore/. For example, id "ab" gives softcore/c_6162.properties, which Properties
            // can load directly.
            try (FileInputStream in = new FileInputStream(new File(context.getFilesDir(),
                    "softcore/c_" + Hex.toHexString(id.getBytes()) + ".properties"))) {
                container.load(in);
            }
            stored[i] = container.getProperty("pin");
        }
        // Equal PINs giving different stored values shows the stored form depends on more than the
        // PIN. So containers cannot be matched by comparing their stored PINs.
        assertNotEquals(stored[0], stored[1]);
    }
}
