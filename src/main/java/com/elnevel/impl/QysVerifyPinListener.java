package com.elnevel.impl;

public interface QysVerifyPinListener {
    void onVerifySuccess();

    /**
     * @param counts the PIN tries left, when known
     */
    void onVerifyFaild(String code, String message, String... counts);
}
