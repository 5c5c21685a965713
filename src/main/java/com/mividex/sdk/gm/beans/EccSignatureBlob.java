/*
 * Holds a signature as two fixed 64-byte buffers, r then s, which EsSerializableBase writes as 128
 * bytes.
 */
package com.mividex.sdk.gm.beans;

import com.mividex.driver.util.BytesUtil;

public class EccSignatureBlob extends EsSerializableBase {
    private static String[] sortedFieledNames = {"r","s"};
    /**
     * size: 64 bytes
     */
    public byte[] r;

    /**
     * size: 64 bytes
     */
    public byte[] s;

    public EccSignatureBlob() {
        this.r = new byte[64];
        this.s = new byte[64];
    }

    public EccSignatureBlob(byte[] r, byte[] s) {
        this.r = new byte[64];
        this.s = new byte[64];

        // Each input is copied to the start of its buffer, so shorter values leave trailing zeros
        // and inputs over 64 bytes throw.
        System.arraycopy(r, 0, this.r, 0, r.length);
        System.arraycopy(s, 0, this.s, 0, s.length);
    }

    @Override
    protected String[] getSortedFieldNames() {
        return sortedFieledNames;
    }

    @Override
    public String toString() {
        return "EccSignatureBlob [r=" + BytesUtil.bytesToHexString(r) + ", s=" + BytesUtil.bytesToHexString(s) + "]";
    }
}
