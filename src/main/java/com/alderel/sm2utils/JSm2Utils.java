package com.alderel.sm2utils;

import android.util.Base64;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.jce.provider.BouncyCastleProvider;

import java.io.ByteArrayInputStream;
import java.security.Provider;
import java.security.Signature;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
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

    private static byte[] fixed32(BigInteger value) {
        byte[] b = value.toByteArray();
        byte[] out = new byte[32];
        int n = Math.min(b.length, 32);
        System.arraycopy(b, b.length - n, out, 32 - n, n);
        return out;
    }

    /**
     * DER signature (SEQUENCE of r and s) of a raw SM2 signature r||s (64 bytes); null when it is
     * not 64 bytes.
     */
    public static byte[] toAsn1EncodeWithSM2Sign(byte[] rawSignature) {
        if (rawSignature == null || rawSignature.length != 64) {
            return null;
        }
        try {
            ASN1EncodableVector v = new ASN1EncodableVector();
            v.add(new ASN1Integer(new BigInteger(1, java.util.Arrays.copyOfRange(rawSignature, 0, 32))));
            v.add(new ASN1Integer(new BigInteger(1, java.util.Arrays.copyOfRange(rawSignature, 32, 64))));
            return new DERSequence(v).getEncoded("DER");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * ASN.1 SM2 cipher (SEQUENCE of x, y, hash, cipher text) of a raw one: 04, x, y (32 bytes
     * each), the SM3 hash (32 bytes), then the cipher text; null when it is too short.
     */
    public static byte[] toAns1EncodeWithSM2Cipher(byte[] raw) {
        if (raw == null || raw.length < 97) {
            return null;
        }
        int off = raw[0] == 0x04 ? 1 : 0;
        if (raw.length < off + 96) {
            return null;
        }
        try {
            ASN1EncodableVector v = new ASN1EncodableVector();
            v.add(new ASN1Integer(new BigInteger(1, java.util.Arrays.copyOfRange(raw, off, off + 32))));
            v.add(new ASN1Integer(new BigInteger(1, java.util.Arrays.copyOfRange(raw, off + 32, off + 64))));
            v.add(new DEROctetString(java.util.Arrays.copyOfRange(raw, off + 64, off + 96)));
            v.add(new DEROctetString(java.util.Arrays.copyOfRange(raw, off + 96, raw.length)));
            return new DERSequence(v).getEncoded("DER");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The raw SM2 cipher (04, x, y, hash, cipher text) of an ASN.1 one; null when it is no such
     * ASN.1.
     */
    public static byte[] toAsn1DecodeWithSM2Cipher(byte[] asn1) {
        try {
            ASN1Sequence seq = ASN1Sequence.getInstance(asn1);
            byte[] x = fixed32(ASN1Integer.getInstance(seq.getObjectAt(0)).getValue());
            byte[] y = fixed32(ASN1Integer.getInstance(seq.getObjectAt(1)).getValue());
            byte[] hash = ASN1OctetString.getInstance(seq.getObjectAt(2)).getOctets();
            byte[] cipher = ASN1OctetString.getInstance(seq.getObjectAt(3)).getOctets();
            byte[] out = new byte[1 + 64 + hash.length + cipher.length];
            out[0] = 0x04;
            System.arraycopy(x, 0, out, 1, 32);
            System.arraycopy(y, 0, out, 33, 32);
            System.arraycopy(hash, 0, out, 65, hash.length);
            System.arraycopy(cipher, 0, out, 65 + hash.length, cipher.length);
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The certificates (Base64 of each DER) of a PKCS#7 certificate chain given in Base64, in the
     * chain's order; empty when it cannot be read.
     */
    public static List<String> getCertsFormCertChain(String base64Chain) {
        List<String> list = new ArrayList<String>();
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509", PROVIDER);
            CertPath path = cf.generateCertPath(new ByteArrayInputStream(decode(base64Chain)), "PKCS7");
            for (Certificate c : path.getCertificates()) {
                list.add(Base64.encodeToString(c.getEncoded(), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            return list;
        }
        return list;
    }
}
