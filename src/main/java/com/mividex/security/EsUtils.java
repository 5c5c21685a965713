package com.mividex.security;

import com.mividex.sdk.gm.ConstantsUtil;

import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.asn1.oiw.OIWObjectIdentifiers;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.DigestInfo;
import org.spongycastle.asn1.ASN1ObjectIdentifier;

import java.io.IOException;

/**
 * Helpers for signing on the key device.
 */
public class EsUtils {
    private static final ASN1ObjectIdentifier SM3 = new ASN1ObjectIdentifier("1.2.156.10197.1.401");

    /**
     * Wraps a hash in the DER DigestInfo (hash algorithm OID and hash) that an RSA PKCS#1 signature
     * signs; null for an unknown algorithm.
     */
    public static byte[] addHashOid(int esHashId, byte[] hash) {
        ASN1ObjectIdentifier oid;
        switch (esHashId) {
            case ConstantsUtil.ES_HASH_SHA1:
                oid = OIWObjectIdentifiers.idSHA1;
                break;
            case ConstantsUtil.ES_HASH_SHA256:
                oid = NISTObjectIdentifiers.id_sha256;
                break;
            case ConstantsUtil.ES_HASH_SM3:
                oid = SM3;
                break;
            default:
                return null;
        }
        if (hash == null) {
            return null;
        }
        try {
            return new DigestInfo(new AlgorithmIdentifier(oid, DERNull.INSTANCE), hash).getEncoded("DER");
        } catch (IOException e) {
            return null;
        }
    }
}
