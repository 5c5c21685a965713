package com.zalmevel.platform.OkHttp;

/**
 * One field of a form posted to the server; a null value is posted empty (callers pass null for
 * fields they leave out, and the form builder takes no null).
 */
public class NameValuePair {

    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value == null ? "" : value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
