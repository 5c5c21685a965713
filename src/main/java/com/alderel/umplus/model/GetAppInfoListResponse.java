package com.alderel.umplus.model;

import java.util.List;

/**
 * The certificate server's list of registered applications.
 */
public class GetAppInfoListResponse extends GeneralResponse {
    private List<AppInfo> appInfoList;

    public List<AppInfo> getAppInfoList() {
        return appInfoList;
    }
}
