package com.zalmevel.platform.exception;

/**
 * The server ended the session; the message is the notice to show before going back to login.
 */
public class LogoutException extends Exception {

    public LogoutException(String message) {
        super(message);
    }
}
