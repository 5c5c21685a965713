/*
 * Round-trips PKIUtil's envelope, signing and certificate calls against an RSA key pair, a
 * self-signed certificate and a PKCS#12 key store built in the test. The envelope is sealed with
 * the certificate text and opened with the key store and its password. A signature from
 * PKIUtil.sign is checked with the JVM's own SHA1withRSA, and the certificate is checked against
 * itself as its chain.
 */
package com.alderel.umplus.util;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PKIUtilTest {

    @Test
    public void anEnvelopeOpensWithTheKeyStoreAndASignatureVerifiesWithTheCertificate() throws Exception {
        BouncyCastleProvider sc = new BouncyCastleProvider();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        long now = System.currentTimeMillis();
        X509Certificate cert = new JcaX509CertificateConverter().setProvider(sc).getCertificate(
                new JcaX509v3CertificateBuilder(new X500Name("CN=user"), BigInteger.TEN, new Date(now - 60000),
                        new Date(now + 86400000L), new X500Name("CN=user"), keys.getPublic())
                        .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        KeyStore ks = KeyStore.getInstance("PKCS12", sc);
        ks.load(null, null);
        // The entry and the store share the password 1234, which every PKIUtil call below passes.
        ks.setKeyEntry("user", keys.getPrivate(), "1234".toCharArray(), new Certificate[]{cert});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ks.store(out, "1234".toCharArray());
        // The key store and the certificate are handed to PKIUtil as unwrapped Base64 text.
        String keyStore = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        String certText = Base64.encodeToString(cert.getEncoded(), Base64.NO_WRAP);

        String envelope = PKIUtil.envelopeEncrypt("合同正文", certText);
        assertEquals("合同正文", PKIUtil.envelopeDecrypt(envelope, keyStore, "1234"));

        byte[] data = "login".getBytes("UTF-8");
        // Verifying with the JVM's SHA1withRSA ties PKIUtil.sign to that algorithm: a signature
        // made with another digest would fail here.
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(cert.getPublicKey());
        verifier.update(data);
        // Base64.DEFAULT decoding also accepts text wrapped over lines, so this works whichever
        // flags sign encoded with.
        assertEquals(true, verifier.verify(Base64.decode(PKIUtil.sign(data, keyStore, "1234"), Base64.DEFAULT)));

        // 1 valid, as DaoActivity.verifyCert and UniTrustFunc.verifyCert read it.
        assertEquals(1, PKIUtil.verifyCertificate(certText, certText));
        // Providers may report the algorithm name in different case, so it is compared in upper
        // case.
        assertEquals("SHA256WITHRSA", PKIUtil.getCertSignAlg(certText).toUpperCase());
    }
}
