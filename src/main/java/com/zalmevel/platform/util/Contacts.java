/*
 * Plain serializable record of one account's profile and login fields, all public strings with no
 * validation or behaviour.
 */
package com.zalmevel.platform.util;

import java.io.Serializable;

public class Contacts implements Serializable {
    public String avatar;
    public String gender;
    public String loginId;
    public String mobile;
    public String nickName;
    public String operationLogId;
    public String password;
    public String server;
    public String userId;
    public String userName;
}
