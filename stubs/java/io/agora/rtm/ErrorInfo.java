// Stand-in for the real-time messaging SDK (io.agora.rtm), a client of a signalling server that cannot be had here
// (the registry does not serve io.agora.rtm:rtm-sdk). Plain stand-in: a login, a channel join, a message or a call
// invitation is answered on the main thread with the failure "not logged in".
package io.agora.rtm;

public class ErrorInfo {
    private final int errorCode;
    private final String errorDescription;

    public ErrorInfo(int errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    @Override
    public String toString() {
        return "ErrorInfo{" + errorCode + ", " + errorDescription + "}";
    }
}
