/*
 * Mirrors the device's information structure as fixed-size byte fields plus two ints. The fields
 * are listed for serialization by sortedFieledNames, and an instance is passed to
 * IEsGmApi.getDevInfo.
 */
package com.mividex.sdk.gm.beans;

import com.mividex.driver.util.BytesUtil;

/**
 * What a key device tells about itself: maker, issuer, label, serial number and space.
 */
public class DevInfo extends EsSerializableBase {

    /**
     * Field order handed to the serializer through getSortedFieldNames, so it must follow the
     * device's byte layout.
     */
    private static String[] sortedFieledNames = {"manufacturer", "issuer", "label", "serialNumber",
            "totalSpace", "freeSpace"};

    public byte[] manufacturer = new byte[64];

    public byte[] issuer = new byte[64];

    public byte[] label = new byte[32];

    public byte[] serialNumber = new byte[32];

    public int totalSpace;

    public int freeSpace;

    @Override
    protected String[] getSortedFieldNames() {
        return sortedFieledNames;
    }

    @Override
    public String toString() {
        // Shows only the serial number as hex and the two space counts, leaving out the maker,
        // issuer and label bytes.
        return "DevInfo [serialNumber=" + BytesUtil.bytesToHexString(serialNumber) + ", totalSpace=" + totalSpace
                + ", freeSpace=" + freeSpace + "]";
    }
}
