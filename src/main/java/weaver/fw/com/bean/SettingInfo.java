package weaver.fw.com.bean;

import java.io.Serializable;

/** The look of the welcome and login screens that the server sends (passport/getsetting). */
public class SettingInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private LoginInfo login_info;
    private WelcomeInfo welcome_info;

    public LoginInfo getLogin_info() {
        return login_info;
    }

    public WelcomeInfo getWelcome_info() {
        return welcome_info;
    }
}
