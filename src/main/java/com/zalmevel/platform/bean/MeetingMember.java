package com.zalmevel.platform.bean;

/**
 * One person in a voice or video meeting: the user's id, the address of the head portrait, the
 * member type (host, member, joined, ... as MeetingHelper codes them), whether the camera is off
 * and whether the member is muted.
 */
public class MeetingMember {

    private String userId;
    private String imageUrl;
    private int type;
    private boolean closeCamera;
    public boolean isMute;

    public String getuserId() {
        return userId;
    }

    public void setuserId(String userId) {
        this.userId = userId;
    }

    public String getimageUrl() {
        return imageUrl;
    }

    public void setimageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int gettype() {
        return type;
    }

    public void settype(int type) {
        this.type = type;
    }

    public boolean getcloseCamera() {
        return closeCamera;
    }

    public void setcloseCamera(boolean closeCamera) {
        this.closeCamera = closeCamera;
    }

    public void setisMute(boolean isMute) {
        this.isMute = isMute;
    }
}
