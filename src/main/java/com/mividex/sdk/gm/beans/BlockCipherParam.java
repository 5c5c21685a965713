package com.mividex.sdk.gm.beans;

/**
 * Parameters of a block cipher on the key device: the IV (up to 32 bytes), its length, the
 * padding type and the feedback bit length.
 */
public class BlockCipherParam extends EsSerializableBase {

    private static String[] sortedFieledNames = {"iv", "ivLen", "paddingType", "feedBitLen"};

    public byte[] iv = new byte[32];

    public int ivLen;

    public int paddingType;

    public int feedBitLen;

    @Override
    protected String[] getSortedFieldNames() {
        return sortedFieledNames;
    }
}
