package com.alderel.umplus.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The certificate server's list of registered applications.
 */
public class GetAppInfoListResponse implements Serializable {
    private String result;
    @SerializedName("return")
    private String returnValue;
    private List<AppInfo> appInfoList;

    public String getResult() {
        return result;
    }

    public String getReturn() {
        return returnValue;
    }

    public List<AppInfo> getAppInfoList() {
        return appInfoList;
    }
}
