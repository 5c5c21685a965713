package com.elnevel.impl;

public interface QysReadSealListener {
    /**
     * @param base64 the seal image, Base64
     */
    void onReadSuccess(String base64, String width, String height);

    void onReadFaild(String code, String message);
}
