/*
 * Adds only the wV string to the fields inherited from SignObjToServer.
 */
package com.nj.wellsign.sdk.core.bean;

/**
 * 从服务器取回的一个签批对象，字段同SignObjToServer；wV为手写笔迹图片的地址
 */
public class SignObjToLocalDto extends SignObjToServer {
    private String wV;

    public String getwV() {
        return wV;
    }

    public void setwV(String wV) {
        this.wV = wV;
    }
}
