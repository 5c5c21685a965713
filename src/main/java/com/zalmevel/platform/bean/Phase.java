package com.zalmevel.platform.bean;

/**
 * A ready-made phrase of the message input: the name shown in the list and the text it inserts.
 */
public class Phase {

    private String name;
    private String value;

    public Phase() {
    }

    public Phase(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
