package com.zalmevel.platform.exception;

/**
 * The server answered a request with a redirect.
 */
public class RedircetException extends Exception {

    public RedircetException(String message) {
        super(message);
    }
}
