/*
 * Builds a detached PKCS#7 signature the way a hardware key flow does. The test hashes a document
 * and asks QysPdfPKCS7 for the authenticated attributes over that hash. It signs those bytes
 * outside the class and hands the signature back, then encodes the result. A CMS parser must
 * accept the signature for the original content and reject it for altered content.
 */
package com.elnevel.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.cms.SignerInformation;
import org.spongycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class QysPdfPKCS7Test {

    @Test
    public void anExternallyMadeSignatureGivesAPkcs7ThatVerifiesOnlyForItsDocument() throws Exception {
        // The provider is passed to each builder directly rather than registered globally.
        BouncyCastleProvider sc = new BouncyCastleProvider();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        long now = System.currentTimeMillis();
        // A self-signed certificate: issuer and subject are both CN=signer, the serial is 1, and
        // it is valid from one minute ago until 86400000 ms later, which is one day.
        X509Certificate cert = new JcaX509CertificateConverter().setProvider(sc).getCertificate(
                new JcaX509v3CertificateBuilder(new X500Name("CN=signer"), BigInteger.ONE, new Date(now - 60000),
                        new Date(now + 86400000L), new X500Name("CN=signer"), keys.getPublic())
                        .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));

        byte[] document = "%PDF-1.7 contract".getBytes("UTF-8");
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(document);
        // The chain holds only the signer's certificate.
        QysPdfPKCS7 pkcs7 = new QysPdfPKCS7(new Certificate[]{cert});
        // what the key device does: sign the authenticated attributes
        Signature rsa = Signature.getInstance("SHA256withRSA");
        rsa.initSign(keys.getPrivate());
        // The private key signs the attribute bytes built from the hash, not the document, as the
        // key device would.
        rsa.update(pkcs7.getAuthenticatedAttributeBytes(hash));
        // The external signature must be set before encoding so it ends up in the signer info.
        pkcs7.setExternalDigest(rsa.sign(), true);
        // The TSA host is under the reserved .invalid domain, which never resolves; the null
        // unsigned attributes below show no timestamp token was embedded.
        byte[] encoded = pkcs7.getEncodedPKCS7(hash, new QysTSAClient("https://tsa.invalid", "SHA-256"));

        // The content is supplied separately because the encoded signature is detached and must be
        // matched against the document bytes.
        SignerInformation signer = new CMSSignedData(new CMSProcessableByteArray(document), encoded)
                .getSignerInfos().getSigners().iterator().next();
        assertEquals(null, signer.getUnsignedAttributes());
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(sc).build(new X509CertificateHolder(cert.getEncoded()))));

        // The same signature parsed against different content stands in for a tampered document.
        SignerInformation other = new CMSSignedData(new CMSProcessableByteArray("%PDF-1.7 changed".getBytes("UTF-8")), encoded)
                .getSignerInfos().getSigners().iterator().next();
        boolean verified;
        // Verification can throw or return false on a digest mismatch; both count as not verified.
        try {
            verified = other.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(sc).build(new X509CertificateHolder(cert.getEncoded())));
        } catch (Exception e) {
            verified = false;
        }
        assertFalse(verified);
    }
}
