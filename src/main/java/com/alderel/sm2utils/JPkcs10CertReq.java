package com.alderel.sm2utils;

import android.util.Base64;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERSet;
import org.spongycastle.asn1.pkcs.CertificationRequest;
import org.spongycastle.asn1.pkcs.CertificationRequestInfo;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.x9.X9ObjectIdentifiers;

import java.io.IOException;

/**
 * PKCS#10 certificate requests for SM2 keys whose signature is made elsewhere (by the secure
 * credential service).
 */
public class JPkcs10CertReq {
    private static final ASN1ObjectIdentifier SM2_CURVE = new ASN1ObjectIdentifier("1.2.156.10197.1.301");
    private static final ASN1ObjectIdentifier SM3_WITH_SM2 = new ASN1ObjectIdentifier("1.2.156.10197.1.501");

    /**
     * The request body for the subject (a DN such as "CN=name,O=org") and the SM2 public key
     * (X and Y, 64 bytes, with or without the leading 04).
     */
    public CertificationRequestInfo makeSM2CertReqInfo(String certDN, byte[] pubKey) {
        byte[] point = pubKey;
        if (pubKey.length == 64) {
            point = new byte[65];
            point[0] = 0x04;
            System.arraycopy(pubKey, 0, point, 1, 64);
        }
        SubjectPublicKeyInfo keyInfo = new SubjectPublicKeyInfo(
                new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, SM2_CURVE), point);
        return new CertificationRequestInfo(new X500Name(certDN), keyInfo, new DERSet());
    }

    /**
     * The DER request with its SM3withSM2 signature (DER), Base64.
     */
    public String makeSM2Pkcs10String(CertificationRequestInfo info, byte[] signature) throws IOException {
        CertificationRequest request = new CertificationRequest(info, new AlgorithmIdentifier(SM3_WITH_SM2),
                new DERBitString(signature));
        return Base64.encodeToString(request.getEncoded("DER"), Base64.NO_WRAP);
    }
}
