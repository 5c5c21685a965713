/*
 * Mutable bean saved locally for a cross-page seal. It holds the seal's identity, its physical
 * size, its position as a ratio of page height, the whole seal image as Base64, and one Image2Json
 * for each page slice. Each slice reuses the image-annotation bean, so it carries its own centre,
 * bitmap size, rotation and changeY.
 */
package com.nj.wellsign.sdk.core.bean;

import java.util.List;

/**
 * 骑缝章在本地保存的内容：整章图片与按页切分的图片
 */
public class RidingSeal2Json {
    /**
     * Same three identity fields as Seal2Server and Image2Json.
     */
    private String sealId;
    private String sealName;
    private String teamId;
    /** 在页面高度上的位置比例 */
    private float heightScale;
    /** 印章实际宽度 */
    private int sealPhysicsWidth;
    /** 印章实际高度 */
    private int sealPhysicsHeight;
    /** 整章图片(base64) */
    private String imgBase64String;
    /** 各页上的切片 */
    private List<Image2Json> sliceImgList;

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

    public float getHeightScale() {
        return heightScale;
    }

    public void setHeightScale(float heightScale) {
        this.heightScale = heightScale;
    }

    /**
     * Physical size in whole units, kept apart from the pixel sizes of the slice bitmaps.
     */
    public int getSealPhysicsWidth() {
        return sealPhysicsWidth;
    }

    public void setSealPhysicsWidth(int sealPhysicsWidth) {
        this.sealPhysicsWidth = sealPhysicsWidth;
    }

    public int getSealPhysicsHeight() {
        return sealPhysicsHeight;
    }

    public void setSealPhysicsHeight(int sealPhysicsHeight) {
        this.sealPhysicsHeight = sealPhysicsHeight;
    }

    public String getImgBase64String() {
        return imgBase64String;
    }

    public void setImgBase64String(String imgBase64String) {
        this.imgBase64String = imgBase64String;
    }

    public List<Image2Json> getSliceImgList() {
        return sliceImgList;
    }

    /**
     * Stores the caller's list by reference, so the slices stay shared with it.
     */
    public void setSliceImgList(List<Image2Json> sliceImgList) {
        this.sliceImgList = sliceImgList;
    }
}
