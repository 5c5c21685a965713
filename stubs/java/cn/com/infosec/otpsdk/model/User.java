package cn.com.infosec.otpsdk.model;

/**
 * Stand-in for the User model of the Infosec OTP SDK (not served): an OTP user, its serial number
 * and its activation code (the seed, in hex, that the server needs to check the user's codes).
 */
public class User {

    private final String userID;
    private final String serialNo;
    private final String activeCode;

    public User(String userID, String serialNo, String activeCode) {
        this.userID = userID;
        this.serialNo = serialNo;
        this.activeCode = activeCode;
    }

    public String getUserID() {
        return userID;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getActiveCode() {
        return activeCode;
    }
}
