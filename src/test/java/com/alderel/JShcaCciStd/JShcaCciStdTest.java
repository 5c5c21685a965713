/*
 * Robolectric tests for JShcaCciStd and JSm2Utils. They check that initialisation and key use fail
 * cleanly with no SIM or no reachable credential service, that an SM2 cipher survives an ASN.1
 * encode and decode, and that a certificate signed by the sole root of a PKCS7 chain verifies.
 * Keys and certificates are made in the test with the Spongy Castle provider, and after each test
 * the static instances are cleared so the next test starts fresh.
 */
package com.alderel.JShcaCciStd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import android.util.Base64;

import com.alderel.sm2utils.JSm2Utils;
import com.renlelio.SecureCredential.sdk.SDKImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class JShcaCciStdTest {

    /** JShcaCciStd and SDKImpl keep the context of the first application that asks; each test has its own. */
    @After
    public void forgetTheSdk() throws Exception {
        // Sets both static singleton fields to null by reflection, so the next getIntence builds a
        // new instance for that test's application.
        for (Field field : new Field[]{JShcaCciStd.class.getDeclaredField("sdk"), SDKImpl.class.getDeclaredField("sInstance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void withoutTheCredentialServiceNoKeyIsMadeOrUsed() {
        JShcaCciStd sdk = JShcaCciStd.getIntence(RuntimeEnvironment.getApplication());
        // the soft crypto device is named by the SIM: without one the service isn't even asked
        assertEquals(-36, sdk.initService("app", false, "", 0, false));
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // The Robolectric shadow gives the device a SIM serial, so initService gets past the SIM
        // check and fails only at the unreachable service.
        shadowOf(telephony).setSimSerialNumber("89860000000000000001");
        assertEquals(SDKImpl.ERROR_SERVER_UNREACHABLE, sdk.initService("app", false, "", 0, false));
        // Since initService failed, key generation reports the SDK as not initialised and signing
        // returns null.
        assertEquals(SDKImpl.ERROR_NOT_INITIALIZED, sdk.genSM2KeyPair("CN=user").retcode);
        assertNull(sdk.doSM2Signature(new byte[]{1}, "container", "123456"));
    }

    @Test
    public void anSm2CipherTravelsAsAsn1AndBack() {
        // 1 + 64 + 32 + 20 gives 117 bytes, and seed 7 makes them the same on every run.
        byte[] raw = new byte[1 + 64 + 32 + 20];
        new Random(7).nextBytes(raw);
        raw[0] = 0x04;
        raw[1] = 0;
        assertArrayEquals(raw, JSm2Utils.toAsn1DecodeWithSM2Cipher(JSm2Utils.toAns1EncodeWithSM2Cipher(raw)));
        assertNull(JSm2Utils.toAsn1EncodeWithSM2Sign(new byte[10]));
    }

    private static final Provider SC = new BouncyCastleProvider();

    /**
     * Builds an X.509 v3 certificate signed with SM3withSM2 by issuerKey, with a serial taken from
     * the current time. It is valid from one minute before now (60000 ms) to one day after
     * (86400000 ms).
     */
    private static X509Certificate sm2Certificate(String subject, KeyPair keys, String issuer, PrivateKey issuerKey) throws Exception {
        long now = System.currentTimeMillis();
        return new JcaX509CertificateConverter().setProvider(SC).getCertificate(new JcaX509v3CertificateBuilder(
                new X500Name("CN=" + issuer), BigInteger.valueOf(now), new Date(now - 60000), new Date(now + 86400000L),
                new X500Name("CN=" + subject), keys.getPublic())
                .build(new JcaContentSignerBuilder("SM3withSM2").setProvider(SC).build(issuerKey)));
    }

    @Test
    public void aCertificateThatTheOnlyRootOfTheChainSignedIsValid() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", SC);
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        KeyPair rootKeys = generator.generateKeyPair();
        // The root is self-signed. The user certificate is signed by the root key but left out of
        // the chain.
        X509Certificate root = sm2Certificate("root", rootKeys, "root", rootKeys.getPrivate());
        X509Certificate user = sm2Certificate("user", generator.generateKeyPair(), "root", rootKeys.getPrivate());
        byte[] chain = CertificateFactory.getInstance("X.509", SC)
                .generateCertPath(Collections.singletonList(root)).getEncoded("PKCS7");

        JShcaCciStd sdk = JShcaCciStd.getIntence(RuntimeEnvironment.getApplication());
        // A return of 0 is taken as a valid certificate.
        assertEquals(0, sdk.verifySM2CertBySdk(Base64.encodeToString(user.getEncoded(), Base64.NO_WRAP),
                Base64.encodeToString(chain, Base64.NO_WRAP)));
    }
}
