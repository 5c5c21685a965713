/*
 * Builds and holds an enveloped-key record: three ints, a 64-byte encrypted private key buffer, a
 * nested public-key blob and a nested cipher blob, written in the order of the name list.
 * Serialization recurses into both nested blobs, and the factory splits two flat byte arrays into
 * these parts.
 */
package com.mividex.sdk.gm.beans;

import com.mividex.util.LogUtil;

import java.util.Arrays;

public class EnvelopedKeyBlob extends EsSerializableBase {
    private static String[] sortedFieledNames = {"version","ulSymmAlgID","ulBits","pbEncryptedPriKey","pubKey","eCCCipherBlob"};

    public int version;
    public int ulSymmAlgID;
    public int ulBits;
    public byte[] pbEncryptedPriKey = new byte[64];

    public EccPublicKeyBlob pubKey = new EccPublicKeyBlob();
    public EccCipherBlob eCCCipherBlob = new EccCipherBlob();

    /*
     * encryptedSecretKey = x(32 bytes) + y(32 bytes) + hash(32 bytes) + cipher(remaining bytes)
     * encryptedPrivKey = encrypted private key(32 bytes) + x(32 bytes) + y(32 bytes)
     */
    public static EnvelopedKeyBlob getEnvelopedKeyBlob(int version, int ulSymmAlgID, int paramLen, byte[] encryptedSecretKey, byte[] encryptedPrivKey) {
        EnvelopedKeyBlob envelopedKeyBlob = new EnvelopedKeyBlob();
        envelopedKeyBlob.version = version;
        envelopedKeyBlob.ulSymmAlgID = ulSymmAlgID;
        envelopedKeyBlob.ulBits = paramLen;
        // For a 112-byte encryptedSecretKey, cipherLen is 112 - 96 = 16. An input under 96 bytes
        // gives a negative length, and a copy or the allocation below throws.
        envelopedKeyBlob.eCCCipherBlob.cipherLen = encryptedSecretKey.length - 32 * 3;
        // eCCCipherBlob
        System.arraycopy(encryptedSecretKey, 0, envelopedKeyBlob.eCCCipherBlob.xCoordinate, 0, 32);
        // Only 32 bytes go into each 64-byte coordinate buffer, so bytes 32 to 63 stay zero and
        // are still serialized.
        System.arraycopy(encryptedSecretKey, 32, envelopedKeyBlob.eCCCipherBlob.yCoordinate, 0, 32);
        System.arraycopy(encryptedSecretKey, 32 * 2, envelopedKeyBlob.eCCCipherBlob.hash, 0, 32);

        envelopedKeyBlob.eCCCipherBlob.cipher = new byte[envelopedKeyBlob.eCCCipherBlob.cipherLen];
        System.arraycopy(encryptedSecretKey, 32 * 3, envelopedKeyBlob.eCCCipherBlob.cipher, 0, envelopedKeyBlob.eCCCipherBlob.cipherLen);

        // encryptedPrivKey
        System.arraycopy(encryptedPrivKey, 0, envelopedKeyBlob.pbEncryptedPriKey, 0, 32);
        // pubekey
        envelopedKeyBlob.pubKey.bitLen = paramLen;// bit len;
        // ulBits and pubKey.bitLen both take paramLen. The key's x and y are bytes 32–63 and 64–95
        // of encryptedPrivKey, which must therefore hold at least 96 bytes.
        System.arraycopy(encryptedPrivKey, 32, envelopedKeyBlob.pubKey.xCoordinate, 0, 32);
        System.arraycopy(encryptedPrivKey, 32 * 2, envelopedKeyBlob.pubKey.yCoordinate, 0, 32);

        LogUtil.d("encSKey", encryptedSecretKey);
        LogUtil.d("encPriKey", encryptedPrivKey);
        return envelopedKeyBlob;
    }

    @Override
    protected String[] getSortedFieldNames() {
        return sortedFieledNames;
    }

    @Override
    public String toString() {
        return "EnvelopedKeyBlob [version=" + version + ", ulSymmAlgID=" + ulSymmAlgID
                + ", ulBits=" + ulBits + ", pbEncryptedPriKey=" + Arrays.toString(pbEncryptedPriKey)+",pubKey="+ pubKey+",eCCCipherBlob="+eCCCipherBlob+"]";
    }
}
