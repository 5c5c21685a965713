package com.zalmevel.platform.bean;

/**
 * State of the privacy-terms check box of the login screen, as the server sends it: enableCheck
 * ("0" when no tick is asked for) and status ("1" when agreed).
 */
public class PrivacyStatueControl {

    public String enableCheck;
    public String status;
}
