/*
 * Server form of one annotation object. It holds shared metadata plus string keys that point into
 * the data tables sent along with it. It can be filled through setters or built from a local
 * SignObjectRecord. That constructor copies the id, type, page and signer fields and turns the
 * record's add-time text into epoch milliseconds. It leaves position, page size, rotation and
 * every xR key unset, so these must be set afterwards.
 */
package com.nj.wellsign.sdk.core.bean;

import com.nj.wellsign.sdk.core.Util.AppConfig;
import com.nj.wellsign.sdk.core.db.entity.SignObjectRecord;

import java.text.ParseException;

/**
 * 提交到服务器的一个签批对象。P为"x,y,宽,高"（原点在页面左下角），Ps为"页宽,页高"；
 * 各xR字段是该对象数据在随同提交的数据表中的键
 */
public class SignObjToServer {
    /** 服务器上的对象id */
    private String id;
    /** 对象类型 */
    private int type;
    /** 页码 */
    private int page;
    /** 签批时间（毫秒） */
    private long date;
    /** 签批人id、姓名、描述 */
    private String sI;
    /**
     * Signer name and description, copied from the record's signer fields.
     */
    private String sN;
    private String sD;
    /** 位置 */
    private String p;
    /** 页面尺寸 */
    private String ps;
    /** 旋转角度 */
    private float rotate;
    /** 图片 */
    private String iR;
    /** 手写签名的笔迹与图片 */
    private String dR;
    /**
     * Second field under the handwritten signature comment, beside dR; SignObjToLocalDto adds wV
     * next to them.
     */
    private String dV;
    /** 印章 */
    private String sR;
    /** 骑缝章 */
    private String cR;
    /** 文字 */
    private String tR;
    /** 图形 */
    private String gR;
    /** 马克笔 */
    private String mR;
    /** 手写笔迹 */
    private String wR;

    /**
     * Leaves every field at its default for setters to fill.
     */
    public SignObjToServer() {
    }

    /** 取本地记录的对象id、类型、页码、时间与签批人 */
    public SignObjToServer(SignObjectRecord record) {
        this.id = record.getObjId();
        this.type = record.getObjType();
        this.page = record.getPageNum();
        this.sI = record.getSignerId();
        this.sN = record.getSignerName();
        this.sD = record.getSignDesc();
        if (record.getAddTime() != null) {
            try {
                // Parsed with the shared AppConfig.DATE_FORMAT. Text that does not match the
                // format falls back to the current time instead of throwing.
                this.date = AppConfig.DATE_FORMAT.parse(record.getAddTime()).getTime();
            } catch (ParseException e) {
                this.date = System.currentTimeMillis();
            }
        } else {
            // A record with no add time gets the moment of conversion, so converting the same
            // record twice can give two different dates.
            this.date = System.currentTimeMillis();
        }
    }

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
        // Milliseconds since the epoch, the same unit the record constructor produces.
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

    public String getPs() {
        return ps;
    }

    public void setPs(String ps) {
        this.ps = ps;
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

    public String getdR() {
        return dR;
    }

    public void setdR(String dR) {
        this.dR = dR;
    }

    public String getdV() {
        return dV;
    }

    public void setdV(String dV) {
        this.dV = dV;
    }

    public String getsR() {
        return sR;
    }

    public void setsR(String sR) {
        this.sR = sR;
    }

    public String getcR() {
        return cR;
    }

    public void setcR(String cR) {
        this.cR = cR;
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

    public String getwR() {
        return wR;
    }

    public void setwR(String wR) {
        this.wR = wR;
    }
}
