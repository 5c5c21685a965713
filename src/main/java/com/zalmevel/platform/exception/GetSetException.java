package com.zalmevel.platform.exception;

/**
 * Reading or writing the account's settings failed; the message says why.
 */
public class GetSetException extends Exception {

    public GetSetException(String message) {
        super(message);
    }
}
