/*
 * Holds a public-key record of an int bit length and two 64-byte coordinate buffers, which
 * EsSerializableBase writes as 4 + 64 + 64 = 132 bytes in the order of the name list.
 */
package com.mividex.sdk.gm.beans;

import com.mividex.driver.util.BytesUtil;

public class EccPublicKeyBlob extends EsSerializableBase {

    private static String[] sortedFieledNames = {"bitLen","xCoordinate","yCoordinate"};

    public int bitLen;

    public byte[] xCoordinate;

    public byte[] yCoordinate;

    public EccPublicKeyBlob() {
        this.xCoordinate = new byte[64];
        this.yCoordinate = new byte[64];
    }

    public EccPublicKeyBlob(int bitLen, byte[] x, byte[] y) {
        this.xCoordinate = new byte[64];
        this.yCoordinate = new byte[64];

        this.bitLen = bitLen;
        // Shorter coordinates fill each buffer from index 0 and leave the rest zero, and more than
        // 64 bytes makes arraycopy throw.
        System.arraycopy(x, 0, this.xCoordinate, 0, x.length);
        System.arraycopy(y, 0, this.yCoordinate, 0, y.length);
    }

    @Override
    protected String[] getSortedFieldNames() {
        return sortedFieledNames;
    }

    @Override
    public String toString() {
        return "EccPublicKeyBlob [bitLen=" + bitLen + ", xCoordinate=" + BytesUtil.bytesToHexString(xCoordinate) + ", yCoordinate="
                + BytesUtil.bytesToHexString(yCoordinate) + "]";
    }
}
