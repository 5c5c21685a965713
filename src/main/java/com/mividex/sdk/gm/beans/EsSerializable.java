package com.mividex.sdk.gm.beans;

/**
 * A structure with a fixed byte layout, as the key device reads and writes it.
 */
public interface EsSerializable {
    byte[] serialize() throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException;

    int deSerialize(byte[] bytes, int offsetBytes) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException;
}
