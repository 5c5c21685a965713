package com.zalmevel.platform.fragment;

import android.content.Intent;

/**
 * The result a started activity returned: its result code and data.
 */
public class ActivityResultInfo {

    private int resultCode;
    private Intent data;

    public ActivityResultInfo(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }
}
