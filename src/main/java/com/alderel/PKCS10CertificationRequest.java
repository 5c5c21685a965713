package com.alderel;

import org.spongycastle.asn1.ASN1Set;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;

import javax.security.auth.x500.X500Principal;

/**
 * A PKCS#10 certificate request signed with the subject's own key: Spongy Castle's request
 * (org.spongycastle.jce.PKCS10CertificationRequest) under the name the certificate client uses.
 */
public class PKCS10CertificationRequest extends org.spongycastle.jce.PKCS10CertificationRequest {

    public PKCS10CertificationRequest(String signatureAlgorithm, X500Principal subject, PublicKey key,
                                      ASN1Set attributes, PrivateKey signingKey)
            throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, SignatureException {
        super(signatureAlgorithm, subject, key, attributes, signingKey);
    }
}
