/*
 * Gson-mapped holder of a default I18NKeyValues and an i18n string. The JSON key "default" is a
 * Java keyword, so @SerializedName binds it to defaultX.
 */
package com.zalmevel.teams.domain;

import com.google.gson.annotations.SerializedName;

public class DefaultKeyValues {

    @SerializedName("default")
    private I18NKeyValues defaultX;
    private String i18n;

    public I18NKeyValues getDefaultX() {
        return defaultX;
    }

    public void setDefaultX(I18NKeyValues defaultX) {
        this.defaultX = defaultX;
    }

    public String getI18n() {
        return i18n;
    }

    public void setI18n(String i18n) {
        this.i18n = i18n;
    }
}
