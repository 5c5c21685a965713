package com.elnevel.manager;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Encoding;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Set;
import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSet;
import org.spongycastle.asn1.DERTaggedObject;
import org.spongycastle.asn1.cms.Attribute;
import org.spongycastle.asn1.cms.CMSAttributes;
import org.spongycastle.asn1.cms.CMSObjectIdentifiers;
import org.spongycastle.asn1.cms.ContentInfo;
import org.spongycastle.asn1.cms.IssuerAndSerialNumber;
import org.spongycastle.asn1.cms.SignedData;
import org.spongycastle.asn1.cms.SignerIdentifier;
import org.spongycastle.asn1.cms.SignerInfo;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.asn1.oiw.OIWObjectIdentifiers;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.Certificate;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;

/**
 * A detached PKCS#7 (CMS SignedData) signature for a PDF, whose RSA signature is made outside
 * (on the key device): the signer signs the DER of the authenticated attributes (content type
 * and message digest of the document); the encoded PKCS#7 carries the certificate chain and,
 * when the time-stamp authority gives one, a time-stamp token of the signature.
 */
public class QysPdfPKCS7 {
    private final java.security.cert.Certificate[] chain;
    private byte[] externalSignature;
    private boolean sha256;

    public QysPdfPKCS7(java.security.cert.Certificate[] chain) {
        this.chain = chain;
    }

    /**
     * @param signature the RSA signature made outside
     * @param isSHA256  SHA-256 when true, else SHA-1
     */
    public void setExternalDigest(byte[] signature, boolean isSHA256) {
        externalSignature = signature;
        sha256 = isSHA256;
    }

    private ASN1Set attributes(byte[] documentHash) {
        ASN1EncodableVector attrs = new ASN1EncodableVector();
        attrs.add(new Attribute(CMSAttributes.contentType, new DERSet(CMSObjectIdentifiers.data)));
        attrs.add(new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(documentHash))));
        return new DERSet(attrs);
    }

    /**
     * The DER bytes that the signer signs, for the document's hash.
     */
    public byte[] getAuthenticatedAttributeBytes(byte[] documentHash) {
        try {
            return attributes(documentHash).getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            return null;
        }
    }

    private AlgorithmIdentifier digestAlgorithm() {
        return new AlgorithmIdentifier(sha256 ? NISTObjectIdentifiers.id_sha256 : OIWObjectIdentifiers.idSHA1,
                DERNull.INSTANCE);
    }

    /**
     * The DER PKCS#7 of the signature set with setExternalDigest, over the document's hash; null
     * when it cannot be made.
     */
    public byte[] getEncodedPKCS7(byte[] documentHash, QysTSAClient tsaClient) {
        try {
            X509Certificate signer = (X509Certificate) chain[0];
            Certificate signerCert = Certificate.getInstance(signer.getEncoded());
            ASN1Set unsigned = null;
            if (tsaClient != null) {
                byte[] imprint = MessageDigest.getInstance(tsaClient.getDigestAlgorithm()).digest(externalSignature);
                byte[] token = tsaClient.getTimeStampToken(imprint);
                if (token != null) {
                    unsigned = new DERSet(new Attribute(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken,
                            new DERSet(ASN1Primitive.fromByteArray(token))));
                }
            }
            SignerInfo signerInfo = new SignerInfo(
                    new SignerIdentifier(new IssuerAndSerialNumber(signerCert.getIssuer(), signerCert.getSerialNumber().getValue())),
                    digestAlgorithm(), attributes(documentHash),
                    new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
                    new DEROctetString(externalSignature), unsigned);
            ASN1EncodableVector certs = new ASN1EncodableVector();
            for (java.security.cert.Certificate c : chain) {
                if (c != null) {
                    certs.add(Certificate.getInstance(c.getEncoded()));
                }
            }
            SignedData signedData = new SignedData(new DERSet(digestAlgorithm()),
                    new ContentInfo(CMSObjectIdentifiers.data, null), new DERSet(certs), (ASN1Set) null,
                    new DERSet(signerInfo));
            return new ContentInfo(CMSObjectIdentifiers.signedData, signedData).getEncoded(ASN1Encoding.DER);
        } catch (Exception e) {
            return null;
        }
    }
}
