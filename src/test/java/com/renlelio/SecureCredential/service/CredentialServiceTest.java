package com.renlelio.SecureCredential.service;

import static org.junit.Assert.assertEquals;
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

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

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

        assertNull(service.signData(103, data, "654321", made.getContainerId()));
        assertEquals(-13, service.checkPin("654321", made.getContainerId()).getResultCode());
        byte[] signature = service.signData(103, data, "123456", made.getContainerId());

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

        assertEquals(0, service.modifyPin("app", "111111", "333333").getResultCode());

        assertEquals(6, CryptoCoreFactory.getInstance().GetPINInfo(other)[2]);
    }
}
