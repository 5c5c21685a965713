package com.mividex.sdk.gm;

/**
 * Algorithm ids: the GM standard ids (SGD_SM3 1, SGD_SHA1 2, SGD_SHA256 4) and the key device's own.
 */
public class ConstantsUtil {
    public static final int SGD_SM3 = 0x01;
    public static final int SGD_SHA1 = 0x02;
    public static final int SGD_SHA256 = 0x04;

    public static final int ES_HASH_SM3 = 1;
    public static final int ES_HASH_SHA1 = 2;
    public static final int ES_HASH_SHA256 = 3;

    /**
     * @return the device's id of the GM hash id, or -1 for an unknown one
     */
    public static int gmHashId2EsHashId(int gmHashId) {
        switch (gmHashId) {
            case SGD_SM3:
                return ES_HASH_SM3;
            case SGD_SHA1:
                return ES_HASH_SHA1;
            case SGD_SHA256:
                return ES_HASH_SHA256;
            default:
                return -1;
        }
    }
}
