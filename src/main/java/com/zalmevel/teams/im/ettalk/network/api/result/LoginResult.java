package com.zalmevel.teams.im.ettalk.network.api.result;

/**
 * The answer to a login: "true" in succeed, the web session, the user and team ids and the IM
 * credentials; otherwise the message to show.
 */
public class LoginResult {
    public String succeed;
    public String message;
    public String jsessionid;
    public String uid;
    public String cid;
    public String gcid;
    public String tenantkey;
    public String imAppKey;
    public String imTicketStr;
}
