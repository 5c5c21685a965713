/*
 * Mutable bean with a getter and a setter for each of its six fields and no validation. Nulls and
 * any float value are stored exactly as given.
 */
package com.nj.wellsign.sdk.core.pub;

/**
 * 文件中的一个跨页章：印章id、名称、团队id、纵向缩放、印章图片（Base64）与对象id
 */
public class RidingSeal {
    private String sealId;
    private String sealName;
    private String teamId;
    /**
     * Primitive float, so a scale that was never set reads as 0, not null.
     */
    private float heightScale;
    /**
     * Holds the image as Base64 text; decoding is left to whoever reads it.
     */
    private String sealImage64String;
    private String objectId;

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

    public String getSealImage64String() {
        return sealImage64String;
    }

    public void setSealImage64String(String sealImage64String) {
        this.sealImage64String = sealImage64String;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
