// Stand-in for the speech engine's RecognizerResult (com.iflytek.cloud): a piece of recognised text as JSON.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
