package com.elnevel.impl;

public interface QysSignResultListener {
    /**
     * @param base64 the PKCS#7 signature, Base64
     */
    void onSignResult(String base64);

    void onSignError(String code, String message, String... counts);
}
