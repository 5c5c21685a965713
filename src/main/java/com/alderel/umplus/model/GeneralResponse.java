/*
 * Base of the server's answers: every response class extends it, so each parsed answer exposes
 * result and return.
 */
package com.alderel.umplus.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The certificate server's answer: result code and the message ("return").
 */
public class GeneralResponse implements Serializable {
    private String result;
    /**
     * Annotated because return is a Java keyword and can't be a field name; Gson maps the JSON key
     * return onto returnValue.
     */
    @SerializedName("return")
    private String returnValue;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getReturn() {
        return returnValue;
    }

    public void setReturn(String returnValue) {
        this.returnValue = returnValue;
    }
}
