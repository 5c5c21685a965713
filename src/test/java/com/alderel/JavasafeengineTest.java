/*
 * Tests javasafeengine with SM2 keys and certificates made fresh through Spongy Castle, and with
 * SM4 encryption under fixed keys. sm2KeyPair makes a key pair on the sm2p256v1 curve. certificate
 * issues an X.509 certificate signed SM3withSM2 by the given issuer key and returns its DER bytes
 * as unwrapped Base64, the text form the engine's verify methods take. Each test builds its own
 * material, and the provider object is the only state the tests share.
 */
package com.alderel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class JavasafeengineTest {
    /**
     * The provider object is handed to each getInstance and builder call; this file never adds it
     * to the JVM's provider list.
     */
    private static final Provider SC = new BouncyCastleProvider();

    private static KeyPair sm2KeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", SC);
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        return generator.generateKeyPair();
    }

    private static String certificate(String subject, KeyPair subjectKeys, String issuer, PrivateKey issuerKey) throws Exception {
        long now = System.currentTimeMillis();
        // The validity window opens one minute before now, so a check made right after issue still
        // falls inside it, and it closes one day later (86400000 ms). The serial is the current
        // time in milliseconds.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name("CN=" + issuer),
                BigInteger.valueOf(now), new Date(now - 60000), new Date(now + 86400000L), new X500Name("CN=" + subject),
                subjectKeys.getPublic());
        // The content signer signs with the issuer's private key, so the certificate verifies only
        // under the issuer's public key. The subject's key is only embedded.
        X509Certificate cert = new JcaX509CertificateConverter().setProvider(SC)
                .getCertificate(builder.build(new JcaContentSignerBuilder("SM3withSM2").setProvider(SC).build(issuerKey)));
        return Base64.encodeToString(cert.getEncoded(), Base64.NO_WRAP);
    }

    @Test
    public void sm2SignaturesAndCertificatesVerifyOnlyWhenTheyMatch() throws Exception {
        KeyPair rootKeys = sm2KeyPair();
        KeyPair userKeys = sm2KeyPair();
        KeyPair otherKeys = sm2KeyPair();
        // root is self-signed and issues user. otherRoot is self-signed with an unrelated key, so
        // it cannot vouch for user.
        String root = certificate("root", rootKeys, "root", rootKeys.getPrivate());
        String user = certificate("user", userKeys, "root", rootKeys.getPrivate());
        String otherRoot = certificate("other", otherKeys, "other", otherKeys.getPrivate());

        byte[] data = "contract".getBytes("UTF-8");
        Signature signer = Signature.getInstance("SM3withSM2", SC);
        signer.initSign(userKeys.getPrivate());
        signer.update(data);
        byte[] signature = signer.sign();

        javasafeengine engine = new javasafeengine();
        // 0 is the engine's success code. Adding one byte to the data makes the same signature
        // fail with the code the next line pins.
        assertEquals(0, engine.verifySM2Signature(user, data, signature));
        assertEquals(-2113601525, engine.verifySM2Signature(user, "contract!".getBytes("UTF-8"), signature));
        assertEquals(0, engine.verifySM2Cert(user, root));
        // The engine returns -1 when the issuer certificate's key did not sign the subject
        // certificate.
        assertEquals(-1, engine.verifySM2Cert(user, otherRoot));
    }

    @Test
    public void aChainThatIsNotPkcs7FailsTheCertificateCheck() throws Exception {
        KeyPair keys = sm2KeyPair();
        String user = certificate("user", keys, "user", keys.getPrivate());
        // The chain text is valid Base64 but decodes to plain text rather than PKCS#7, so
        // verifyCert stops at parsing it.
        String chain = Base64.encodeToString("not a chain".getBytes("UTF-8"), Base64.NO_WRAP);
        assertEquals(-1, new javasafeengine().verifyCert(user, chain, 0));
    }

    @Test
    public void sm4EncryptionRoundTripsAndAWrongKeyDoesNotGiveTheData() {
        javasafeengine engine = new javasafeengine();
        // The key is 16 bytes, the 128-bit key size of SM4.
        byte[] key = "0123456789abcdef".getBytes();
        byte[] data = "seventeen bytes!!".getBytes();
        byte[] cipher = engine.encrypt(data, key, "", "AlderelJCE");
        assertNotNull(cipher);
        // The 17 bytes of data fill one 16-byte block and spill into a second, so the padded
        // cipher text is 2 × 16 = 32 bytes.
        assertEquals(32, cipher.length);
        assertArrayEquals(data, engine.decrypt(cipher, key, "", "AlderelJCE"));
        byte[] wrong = engine.decrypt(cipher, "fedcba9876543210".getBytes(), "", "AlderelJCE");
        // Arrays.equals returns false when one side is null, so this holds whether decrypting with
        // the wrong key gives null or other bytes.
        assertEquals(false, java.util.Arrays.equals(data, wrong));
    }
}
