/*
 * Server form of a seal, with id, name, team and Base64 image, all as strings. RidingSealToServer
 * extends it for cross-page seals.
 */
package com.nj.wellsign.sdk.core.bean;

/**
 * 提交到服务器的印章：印章id、名称、所属团队与图片（Base64）
 */
public class Seal2Server {
    private String sealId;
    private String sealName;
    private String teamId;
    /**
     * Holds the image as Base64 text, as the class comment says, not as a file path.
     */
    private String img;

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

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
