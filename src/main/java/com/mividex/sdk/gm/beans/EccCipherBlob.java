/*
 * Holds a ciphertext record made of two 64-byte coordinate buffers, a 32-byte hash, an int length
 * and a cipher array, which EsSerializableBase writes in the order of the name list.
 */
package com.mividex.sdk.gm.beans;

import com.mividex.driver.util.BytesUtil;

public class EccCipherBlob extends EsSerializableBase {
    /**
     * This order is the byte layout: 64 + 64 + 32 + 4 bytes, then the whole cipher array.
     */
    private static String[] sortedFieledNames = {"xCoordinate","yCoordinate","hash","cipherLen","cipher"};
    
    public byte[] xCoordinate;

    public byte[] yCoordinate;

    public byte[] hash;

    public int cipherLen;

    public byte[] cipher;

    public EccCipherBlob() {
        this.xCoordinate = new byte[64];
        this.yCoordinate = new byte[64];
        this.hash = new byte[32];
        // cipher starts null, so serialize and deSerialize throw until a caller assigns an array,
        // and deSerialize reads exactly that array's length.
        this.cipher = null;
    }

    public EccCipherBlob(byte[] x, byte[] y, byte[] hash, int len, byte[] cipher) {
        this.xCoordinate = new byte[64];
        this.yCoordinate = new byte[64];
        this.hash = new byte[32];
        this.cipher = null;

        System.arraycopy(x, 0, this.xCoordinate, 0, x.length);
        System.arraycopy(y, 0, this.yCoordinate, 0, y.length);
        System.arraycopy(hash, 0, this.hash, 0, hash.length);
        this.cipherLen = len;
        // cipher is kept by reference, and len is stored as given without being checked against
        // cipher.length.
        this.cipher = cipher;
    }

    @Override
    protected String[] getSortedFieldNames() {
        return sortedFieledNames;
    }

    @Override
    public String toString() {
        return "EccCipherBlob [xCoordinate=" + BytesUtil.bytesToHexString(xCoordinate) + ", yCoordinate="
                + BytesUtil.bytesToHexString(yCoordinate) + ", hash=" + BytesUtil.bytesToHexString(hash) + ", cipherLen=" + cipherLen + ", cipher="
                + BytesUtil.bytesToHexString(cipher) + "]";
    }
}
