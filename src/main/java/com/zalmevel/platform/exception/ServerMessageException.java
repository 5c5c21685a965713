package com.zalmevel.platform.exception;

/**
 * A request reached the server (or the XMPP link was down) and failed; the message is the text to
 * show the user.
 */
public class ServerMessageException extends Exception {

    public ServerMessageException(String message) {
        super(message);
    }
}
