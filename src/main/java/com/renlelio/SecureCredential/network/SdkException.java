package com.renlelio.SecureCredential.network;

/**
 * The service answered something that can't be read.
 */
public class SdkException extends Exception {
    public SdkException(String message, Throwable cause) {
        super(message, cause);
    }
}
