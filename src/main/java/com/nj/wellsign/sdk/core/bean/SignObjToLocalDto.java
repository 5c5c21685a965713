package com.nj.wellsign.sdk.core.bean;

/**
 * 从服务器取回的一个签批对象，字段同SignObjToServer；wV为手写笔迹图片的地址
 */
public class SignObjToLocalDto {
    private String id;
    private int type;
    private int page;
    private long date;
    private String sI;
    private String sN;
    private String sD;
    private String p;
    private float rotate;
    private String iR;
    private String dV;
    private String wV;
    private String tR;
    private String gR;
    private String mR;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getsI() {
        return sI;
    }

    public void setsI(String sI) {
        this.sI = sI;
    }

    public String getsN() {
        return sN;
    }

    public void setsN(String sN) {
        this.sN = sN;
    }

    public String getsD() {
        return sD;
    }

    public void setsD(String sD) {
        this.sD = sD;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public String getiR() {
        return iR;
    }

    public void setiR(String iR) {
        this.iR = iR;
    }

    public String getdV() {
        return dV;
    }

    public void setdV(String dV) {
        this.dV = dV;
    }

    public String getwV() {
        return wV;
    }

    public void setwV(String wV) {
        this.wV = wV;
    }

    public String gettR() {
        return tR;
    }

    public void settR(String tR) {
        this.tR = tR;
    }

    public String getgR() {
        return gR;
    }

    public void setgR(String gR) {
        this.gR = gR;
    }

    public String getmR() {
        return mR;
    }

    public void setmR(String mR) {
        this.mR = mR;
    }
}
