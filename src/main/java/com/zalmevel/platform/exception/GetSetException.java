package com.zalmevel.platform.exception;

/**
 * Reading or writing the account's settings failed; the message says why.
 * shouldToLogin: the account has to go back to the login screen (e.g. face login);
 * serverOpenSafeVertify: the server asks for its safety check (login captcha) at login.
 */
public class GetSetException extends Exception {

    public boolean shouldToLogin;
    private boolean serverOpenSafeVertify;

    public GetSetException(String message) {
        super(message);
    }

    public void setServerOpenSafeVertify(boolean serverOpenSafeVertify) {
        this.serverOpenSafeVertify = serverOpenSafeVertify;
    }
}
