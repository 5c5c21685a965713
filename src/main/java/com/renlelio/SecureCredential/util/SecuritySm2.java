package com.renlelio.SecureCredential.util;

import org.spongycastle.asn1.gm.GMObjectIdentifiers;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.x9.X9ObjectIdentifiers;

public class SecuritySm2 {
    /**
     * The DER public key (SubjectPublicKeyInfo, SM2 curve) of a raw SM2 public key: x||y (64
     * bytes) or 04||x||y (65); any other input is returned as it is.
     */
    public static byte[] sm2PubKeyDerEncode(byte[] raw) {
        if (raw == null || (raw.length != 64 && raw.length != 65)) {
            return raw;
        }
        byte[] point = raw;
        if (raw.length == 64) {
            point = new byte[65];
            point[0] = 4;
            System.arraycopy(raw, 0, point, 1, 64);
        }
        try {
            return new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey,
                    GMObjectIdentifiers.sm2p256v1), point).getEncoded("DER");
        } catch (Exception e) {
            return null;
        }
    }
}
