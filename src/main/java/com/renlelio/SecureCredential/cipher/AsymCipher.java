/*
 * Performs public-key encryption, decryption, signing and verification for one algorithm code
 * fixed at construction. Encryption is done entirely in this class from the receiver's
 * certificate, using RSA for 101 and SM2 for any other code. The other three operations pass the
 * algorithm, data, PIN and container to the shared crypto core singleton and return its answer
 * unchanged.
 */
package com.renlelio.SecureCredential.cipher;

import com.renlelio.SecureCredential.CoreComponent.CryptoCore;
import com.renlelio.SecureCredential.CoreComponent.CryptoCoreFactory;

import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.crypto.engines.SM2Engine;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.crypto.params.ParametersWithRandom;
import org.spongycastle.asn1.gm.GMNamedCurves;
import org.spongycastle.asn1.x9.X9ECParameters;

import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Public-key operations: encrypting to a certificate needs no key of this device; decrypting and
 * signing use the container's private key in the crypto core (PIN checked there). 103 SM2, 101 RSA.
 */
public class AsymCipher {
    private final int algorithm;
    private final CryptoCore core = CryptoCoreFactory.getInstance();

    AsymCipher(int algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * @param keyData the receiver's certificate (DER, or its Base64)
     */
    public byte[] encrypt(byte[] srcData, byte[] keyData) {
        try {
            X509CertificateHolder cert;
            // The certificate is first parsed as DER. If that throws for any reason, the bytes are
            // taken as Base64 text, decoded and parsed again; a failure there too ends in the
            // outer catch.
            try {
                cert = new X509CertificateHolder(keyData);
            } catch (Exception notDer) {
                cert = new X509CertificateHolder(android.util.Base64.decode(keyData, android.util.Base64.DEFAULT));
            }
            SubjectPublicKeyInfo info = cert.getSubjectPublicKeyInfo();
            if (algorithm == 101) {
                // PKCS#1 v1.5 padding takes 11 bytes, so with a 2048-bit key srcData may be at
                // most 245 bytes and the result is 256 bytes; longer input throws and yields null.
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE,
                        KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(info.getEncoded())));
                return cipher.doFinal(srcData);
            }
            // SM2 output is the 65-byte point C1, then cipher text as long as srcData, then a
            // 32-byte SM3 hash, so 16 bytes of input give 113 bytes.
            X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
            ECDomainParameters domain = new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN(), x9.getH());
            SM2Engine engine = new SM2Engine();
            engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(
                    x9.getCurve().decodePoint(info.getPublicKeyData().getBytes()), domain), new SecureRandom()));
            return engine.processBlock(srcData, 0, srcData.length);
        } catch (Exception e) {
            return null;
        }
    }

    public byte[] decrypt(String containerId, byte[] src, String pin, String appId) {
        return core.AsymDecrypt(algorithm, src, pin, containerId);
    }

    public byte[] sign(String containerId, byte[] message, String pin, String appId) {
        return core.Sign(algorithm, message, pin, containerId);
    }

    /**
     * @return 0 when the signature verifies with the certificate (DER)
     */
    public int verify(byte[] cert, byte[] src, byte[] sign) {
        return core.VerifySigData(algorithm, src, cert, sign);
    }
}
