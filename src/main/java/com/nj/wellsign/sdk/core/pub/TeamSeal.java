/*
 * Carries one team seal placed in a file as a mutable bean: seal, team and object ids, a name, a
 * page number, a riding-seal flag and the seal image as a Base64 string. Fields start as null,
 * false or 0, and the setters store values without checks.
 */
package com.nj.wellsign.sdk.core.pub;

/**
 * 文件中的一个团队章：印章id、团队id、名称、所在页与对象id；跨页章不带页码与图片
 */
public class TeamSeal {
    private String sealId;
    private String teamId;
    private String sealName;
    private boolean ridingSeal;
    private int pageNo;
    private String objectId;
    private String imgBase64String;

    public String getSealId() {
        return sealId;
    }

    public void setSealId(String sealId) {
        this.sealId = sealId;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getSealName() {
        return sealName;
    }

    public void setSealName(String sealName) {
        this.sealName = sealName;
    }

    public boolean isRidingSeal() {
        return ridingSeal;
    }

    /**
     * Only sets the flag, and pageNo and the image keep whatever values they already hold.
     */
    public void setRidingSeal(boolean ridingSeal) {
        this.ridingSeal = ridingSeal;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getImgBase64String() {
        return imgBase64String;
    }

    public void setImgBase64String(String imgBase64String) {
        this.imgBase64String = imgBase64String;
    }
}
