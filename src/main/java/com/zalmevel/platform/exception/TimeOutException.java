package com.zalmevel.platform.exception;

/**
 * A request got no answer in time, or the server could not be reached.
 */
public class TimeOutException extends Exception {

    public TimeOutException() {
        super();
    }

    public TimeOutException(String message) {
        super(message);
    }
}
