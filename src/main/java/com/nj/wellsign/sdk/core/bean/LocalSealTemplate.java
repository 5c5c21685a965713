/*
 * Immutable record of a seal template from the server, taken from a fastjson object's tmplId and
 * imgUrl keys, plus the local path of its cached image.
 */
package com.nj.wellsign.sdk.core.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * 服务器上的一个印章模板及其图片在本地的缓存路径
 */
public class LocalSealTemplate {
    private final String tmplId;
    private final String imgUrl;
    private final String localPath;

    public LocalSealTemplate(JSONObject obj, String localPath) {
        // fastjson getString gives null for a missing key, so either id may be null.
        this.tmplId = obj.getString("tmplId");
        this.imgUrl = obj.getString("imgUrl");
        this.localPath = localPath;
    }

    public String getTmplId() {
        return tmplId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLocalPath() {
        return localPath;
    }
}
