package com.alderel.sm2utils;

import android.util.Base64;

import org.spongycastle.jce.provider.BouncyCastleProvider;

import java.io.ByteArrayInputStream;
import java.security.Provider;
import java.security.Signature;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * SM2 certificates and signatures (SM3withSM2), through Spongy Castle.
 * Results of the verifyCert calls: 0 valid, -1 not valid (expired, or not signed by the given
 * issuer), -2 the certificates cannot be read.
 */
public class JSm2Utils {
    private static final Provider PROVIDER = new BouncyCastleProvider();

    private static byte[] decode(String base64) {
        String clean = base64.replace("-----BEGIN CERTIFICATE-----", "")
                .replace("-----END CERTIFICATE-----", "").replaceAll("\\s", "");
        return Base64.decode(clean, Base64.DEFAULT);
    }

    /**
     * @param base64Cert the certificate, Base64 of its DER (PEM armour allowed)
     * @return the certificate, or null when it cannot be read
     */
    public static X509Certificate getX509CertFromBuffer(String base64Cert) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509", PROVIDER);
            return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(decode(base64Cert)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True when signature is the SM3withSM2 signature of data by the key of the Base64 certificate.
     */
    public static boolean verifySm2SignByCert(byte[] data, byte[] signature, String base64Cert) {
        X509Certificate cert = getX509CertFromBuffer(base64Cert);
        if (cert == null || data == null || signature == null) {
            return false;
        }
        try {
            Signature verifier = Signature.getInstance("SM3withSM2", PROVIDER);
            verifier.initVerify(cert.getPublicKey());
            verifier.update(data);
            return verifier.verify(signature);
        } catch (Exception e) {
            return false;
        }
    }

    private static int verify(X509Certificate cert, X509Certificate issuer) {
        try {
            cert.checkValidity();
            Signature verifier = Signature.getInstance(cert.getSigAlgName(), PROVIDER);
            verifier.initVerify(issuer.getPublicKey());
            verifier.update(cert.getTBSCertificate());
            return verifier.verify(cert.getSignature()) ? 0 : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Checks that the user certificate is in its validity period and signed by the root.
     */
    public static int verifySM2Cert(String base64UserCert, String base64RootCert) {
        X509Certificate user = getX509CertFromBuffer(base64UserCert);
        X509Certificate root = getX509CertFromBuffer(base64RootCert);
        if (user == null || root == null) {
            return -2;
        }
        return verify(user, root);
    }

    /**
     * Checks the certificate against the issuers of a PKCS#7 certificate chain: valid when it is
     * in its validity period and one certificate of the chain signed it.
     */
    public static int verifySM2Cert(X509Certificate userCert, byte[] p7Chain) {
        if (userCert == null || p7Chain == null) {
            return -2;
        }
        List<? extends Certificate> chain;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509", PROVIDER);
            CertPath path = cf.generateCertPath(new ByteArrayInputStream(p7Chain), "PKCS7");
            chain = path.getCertificates();
        } catch (Exception e) {
            return -2;
        }
        for (Certificate c : chain) {
            if (verify(userCert, (X509Certificate) c) == 0) {
                return 0;
            }
        }
        return -1;
    }
}
