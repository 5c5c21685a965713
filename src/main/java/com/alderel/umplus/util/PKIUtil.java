package com.alderel.umplus.util;

import android.util.Base64;

import com.alderel.sm2utils.JSm2Utils;

import org.spongycastle.cms.CMSEnvelopedData;
import org.spongycastle.cms.CMSEnvelopedDataGenerator;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.RecipientInformation;
import org.spongycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.spongycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.spongycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.spongycastle.cms.CMSAlgorithm;
import org.spongycastle.jce.provider.BouncyCastleProvider;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Signature;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Collection;
import java.util.Enumeration;

/**
 * RSA certificates of the certificate client: signatures with a PKCS#12 key store, digital
 * envelopes (CMS), and certificate checks against a chain. Keys, certificates, signatures and
 * envelopes are Base64 text.
 */
public class PKIUtil {
    private static final Provider SC = new BouncyCastleProvider();
    private static final String SIGN_ALG = "SHA1withRSA";

    private static byte[] b64(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    private static String b64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    private static X509Certificate cert(String base64) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(b64(base64)));
    }

    private static KeyStore keyStore(String base64, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12", SC);
        ks.load(new ByteArrayInputStream(b64(base64)), password == null ? null : password.toCharArray());
        return ks;
    }

    private static PrivateKey privateKey(KeyStore ks, String password) throws Exception {
        Enumeration<String> aliases = ks.aliases();
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            if (ks.isKeyEntry(alias)) {
                return (PrivateKey) ks.getKey(alias, password == null ? null : password.toCharArray());
            }
        }
        throw new IllegalArgumentException("no private key in the key store");
    }

    /**
     * SHA-1 digest of the data, Base64.
     */
    public static String getDigest(byte[] data) throws Exception {
        return b64(MessageDigest.getInstance("SHA-1").digest(data));
    }

    /**
     * SHA1withRSA signature of the data with the key store's private key.
     */
    public static String sign(byte[] data, String keyStoreBase64, String password) throws Exception {
        Signature signer = Signature.getInstance(SIGN_ALG);
        signer.initSign(privateKey(keyStore(keyStoreBase64, password), password));
        signer.update(data);
        return b64(signer.sign());
    }

    /**
     * SHA1withRSA signature of the data with a PKCS#8 private key (Base64).
     */
    public static String getSign(byte[] data, String privateKeyBase64) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(b64(privateKeyBase64)));
        Signature signer = Signature.getInstance(SIGN_ALG);
        signer.initSign(key);
        signer.update(data);
        return b64(signer.sign());
    }

    public static String getCertSignAlg(String certBase64) throws Exception {
        return cert(certBase64).getSigAlgName();
    }

    private static Collection<? extends Certificate> chain(String chainBase64) throws Exception {
        byte[] bytes = b64(chainBase64);
        CertificateFactory cf = CertificateFactory.getInstance("X.509", SC);
        try {
            CertPath path = cf.generateCertPath(new ByteArrayInputStream(bytes), "PKCS7");
            return path.getCertificates();
        } catch (Exception e) {
            return cf.generateCertificates(new ByteArrayInputStream(bytes));
        }
    }

    /**
     * @return 1 when the certificate is in its validity period and signed by a certificate of the
     * chain (PKCS#7 or DER certificates), 0 when it is out of its validity period, -1 otherwise
     */
    public static int verifyCertificate(String certBase64, String chainBase64) {
        try {
            X509Certificate user = cert(certBase64);
            try {
                user.checkValidity();
            } catch (Exception e) {
                return 0;
            }
            for (Certificate issuer : chain(chainBase64)) {
                try {
                    user.verify(issuer.getPublicKey());
                    return 1;
                } catch (Exception ignored) {
                    // not this issuer
                }
            }
        } catch (Exception e) {
            // not a certificate or chain
        }
        return -1;
    }

    /**
     * The same check for SM2 certificates (SM3withSM2).
     */
    public static int verifySM2Certificate(String certBase64, String chainBase64) throws Exception {
        return JSm2Utils.verifySM2Cert(JSm2Utils.getX509CertFromBuffer(certBase64), b64(chainBase64)) == 0 ? 0 : -1;
    }

    /**
     * A CMS digital envelope of the text for the certificate's key.
     */
    public static String envelopeEncrypt(String plain, String certBase64) throws Exception {
        CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
        generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(cert(certBase64)).setProvider(SC));
        CMSEnvelopedData data = generator.generate(new CMSProcessableByteArray(plain.getBytes("UTF-8")),
                new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).setProvider(SC).build());
        return b64(data.getEncoded());
    }

    /**
     * Opens a CMS digital envelope with the key store's private key.
     */
    public static String envelopeDecrypt(String envelopeBase64, String keyStoreBase64, String password) throws Exception {
        PrivateKey key = privateKey(keyStore(keyStoreBase64, password), password);
        CMSEnvelopedData data = new CMSEnvelopedData(b64(envelopeBase64));
        RecipientInformation recipient = data.getRecipientInfos().getRecipients().iterator().next();
        return new String(recipient.getContent(new JceKeyTransEnvelopedRecipient(key).setProvider(SC)), "UTF-8");
    }
}
