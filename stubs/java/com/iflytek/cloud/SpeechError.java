// Stand-in for the speech engine's SpeechError (com.iflytek.cloud): why a dictation failed.
package com.iflytek.cloud;

/**
 * Holds an error code and its description; getPlainDescription(true) appends the code in
 * parentheses.
 */
public class SpeechError extends Exception {
    private final int code;
    private final String description;

    public SpeechError(int code, String description) {
        super(description);
        this.code = code;
        this.description = description;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorDescription() {
        return description;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? description + " (" + code + ")" : description;
    }
}
