package weaver.fw.com.bean;

import java.io.Serializable;

/** The privacy notice settings of the server: shown at login and on the about page. */
public class PrivacyInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String about_link;
    public String about_txt;
    public String enable_about;
    public String enable_login;
    public String login_check;
    public String login_color;
    public String login_default;
    public String login_link;
    public String login_tips;
    public String login_txt;
}
