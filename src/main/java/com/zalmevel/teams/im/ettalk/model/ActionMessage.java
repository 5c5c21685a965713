package com.zalmevel.teams.im.ettalk.model;

/**
 * The "actionMsg" part of a server answer: a code (below -1 means the server refused the call) and
 * its message.
 */
public class ActionMessage {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
