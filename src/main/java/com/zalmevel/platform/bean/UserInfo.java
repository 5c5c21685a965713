/*
 * Holds one person's entry as plain mutable state: private fields with unchecked getters and
 * setters, alongside public fields that callers assign directly. Nothing is derived here, so
 * firstLetter, pinyin and simplePinYin are not computed from username and must be filled by
 * whoever builds the entry. Strings start null, nextcount 0 and every flag false except
 * canSendMsg, which starts true.
 */
package com.zalmevel.platform.bean;

/**
 * A person in a contact or member list: ids, name and the letters it is sorted and searched by,
 * the head portrait (a picture, or a coloured circle with a short name), the contact details and
 * whether it is ticked in a selection.
 */
public class UserInfo {

    /**
     * baseUserId and the public userId are separate fields; neither is copied into the other.
     */
    private String baseUserId;
    private String username;
    private String firstLetter;
    private String pinyin;
    private String simplePinYin;
    /**
     * avatar and img are two independent picture fields; no getter falls back from one to the
     * other.
     */
    private String avatar;
    private String img;
    private String show_name;
    private String show_color;
    private String tenantId;
    private String phoneNumber;
    private String email;
    private String status;
    /**
     * Selection state; setChecked does not consult forbidCancle, so code that unticks entries has
     * to check that flag itself to keep a locked entry ticked.
     */
    private boolean checked;

    public String userId;
    public int nextcount;
    /**
     * Starts true, so a new entry allows sending until something sets it false.
     */
    public boolean canSendMsg = true;
    /** Ticked and not to be unticked (already a member). */
    public boolean forbidCancle;
    public String realyShowName;
    public String main_base_user_id;
    public String main_base_user_name;
    public String depetment;

    public String getBaseUserId() {
        return baseUserId;
    }

    public void setBaseUserId(String baseUserId) {
        this.baseUserId = baseUserId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getSimplePinYin() {
        return simplePinYin;
    }

    public void setSimplePinYin(String simplePinYin) {
        this.simplePinYin = simplePinYin;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getShow_name() {
        return show_name;
    }

    public void setShow_name(String show_name) {
        this.show_name = show_name;
    }

    public String getShow_color() {
        return show_color;
    }

    public void setShow_color(String show_color) {
        this.show_color = show_color;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the public userId field, which has no setter and is filled by direct assignment; it
     * is not baseUserId.
     */
    public String getUserId() {
        return userId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
