/*
 * Mutable bean holding what is saved locally for one image-type annotation. Placement is kept as a
 * centre point in PDF coordinates together with rotation and bitmap pixel size. The image is held
 * as Base64, as a local path or as a server URL. For signatures it also holds a stroke file path,
 * a stroke list and a save height. The seal fields name the seal used. changeY records whether
 * centerY has already been converted to PDF coordinates, so a reader can tell whether it still
 * needs converting.
 */
package com.nj.wellsign.sdk.core.bean;

import java.util.List;

/**
 * 图片类签批(签名、印章、图片)在本地保存的内容
 */
public class Image2Json {
    /** 图片类型 */
    private int imageType;
    /** 中心点x(pdf坐标) */
    private float centerX;
    /** 中心点y(pdf坐标) */
    private float centerY;
    /**
     * Pixel width and height of the image bitmap, stored as ints, unlike the float centre point,
     * which is in PDF coordinates.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    /** 旋转角度 */
    private float degree;
    /** 图片(base64) */
    private String imgBase64String;
    /** 图片本地路径 */
    private String imgLocalPath;
    /** 图片在服务器上的地址 */
    private String imgUrl;
    /** 签名笔迹文件路径 */
    private String signDataPath;
    /** 签名笔迹 */
    private List<SignStrokeToServer> signStrokeBezierList;
    /** 保存时签名图片的高度 */
    private float signImageHeight4Save;
    /**
     * Seal identity, the same three fields that Seal2Server and RidingSeal2Json carry.
     */
    private String sealId;
    private String sealName;
    private String teamId;
    /** y坐标是否已换算为pdf坐标 */
    private boolean changeY;

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public float getCenterX() {
        return centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    /**
     * Whether this value is already in PDF coordinates is tracked separately by changeY, so the
     * two should be set together.
     */
    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public void setBitmapWidth(int bitmapWidth) {
        this.bitmapWidth = bitmapWidth;
    }

    public int getBitmapHeight() {
        return bitmapHeight;
    }

    public void setBitmapHeight(int bitmapHeight) {
        this.bitmapHeight = bitmapHeight;
    }

    public float getDegree() {
        return degree;
    }

    public void setDegree(float degree) {
        this.degree = degree;
    }

    public String getImgBase64String() {
        return imgBase64String;
    }

    public void setImgBase64String(String imgBase64String) {
        this.imgBase64String = imgBase64String;
    }

    public String getImgLocalPath() {
        return imgLocalPath;
    }

    public void setImgLocalPath(String imgLocalPath) {
        this.imgLocalPath = imgLocalPath;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getSignDataPath() {
        return signDataPath;
    }

    public void setSignDataPath(String signDataPath) {
        this.signDataPath = signDataPath;
    }

    public List<SignStrokeToServer> getSignStrokeBezierList() {
        return signStrokeBezierList;
    }

    /**
     * Stores the caller's list by reference, not a copy.
     */
    public void setSignStrokeBezierList(List<SignStrokeToServer> signStrokeBezierList) {
        this.signStrokeBezierList = signStrokeBezierList;
    }

    public float getSignImageHeight4Save() {
        return signImageHeight4Save;
    }

    public void setSignImageHeight4Save(float signImageHeight4Save) {
        this.signImageHeight4Save = signImageHeight4Save;
    }

    public String getSealId() {
        return sealId;
    }

    public void setSealId(String sealId) {
        this.sealId = sealId;
    }

    public String getSealName() {
        return sealName;
    }

    public void setSealName(String sealName) {
        this.sealName = sealName;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public boolean isChangeY() {
        return changeY;
    }

    /**
     * Changing this flag does not touch centerY itself; it only records which coordinate system
     * centerY is in.
     */
    public void setChangeY(boolean changeY) {
        this.changeY = changeY;
    }
}
