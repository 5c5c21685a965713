/*
 * Holds a public-key record of two ints, a 256-byte modulus buffer and a 4-byte exponent buffer,
 * which EsSerializableBase writes as 4 + 4 + 256 + 4 = 268 bytes.
 */
package com.mividex.sdk.gm.beans;

import com.mividex.driver.util.BytesUtil;

public class RSAPublicKeyBlob extends EsSerializableBase {
    private static String[] sortedFieledNames = {"algID","bitLen","modulus","publicExponent"};

    public int algID;

    public int bitLen;

    public byte[] modulus;

    public byte[] publicExponent;

    public RSAPublicKeyBlob() {
        this.modulus = new byte[256];
        this.publicExponent = new byte[4];
    }

    public RSAPublicKeyBlob(int algID, int bitLen, byte[] modulus, byte[] publicExponent) {
        this.modulus = new byte[256];
        this.publicExponent = new byte[4];

        this.algID = algID;
        this.bitLen = bitLen;
        // The modulus is copied at its own length, so shorter inputs leave trailing zeros and
        // inputs over 256 bytes throw. The exponent always copies exactly 4 bytes, so its source
        // needs at least 4, and extra bytes are ignored.
        System.arraycopy(modulus, 0, this.modulus, 0, modulus.length);
        System.arraycopy(publicExponent, 0, this.publicExponent, 0, this.publicExponent.length);
    }

    public byte[] getModulus() {
        // Returns the internal array itself, so writes through it change the blob.
        return modulus;
    }

    public byte[] getPublicExponent() {
        return publicExponent;
    }

    @Override
    protected String[] getSortedFieldNames() {
        return sortedFieledNames;
    }

    @Override
    public String toString() {
        return "RSAPublicKeyBlob [algID=" + algID + ", bitLen=" + bitLen + ", modulus=" + BytesUtil.bytesToHexString(modulus) + ", publicExponent="
                + BytesUtil.bytesToHexString(publicExponent) + "]";
    }
}
