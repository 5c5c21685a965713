/*
 * Holds the server's login screen settings in private fields that have getters only, so values
 * arrive only through reflection or deserialization. Every setting, including the colours, stays a
 * String with no parsing or defaults, so a getter returns null for any setting that was not
 * supplied.
 */
package weaver.fw.com.bean;

import java.io.Serializable;

/** The login screen settings of the server (part of SettingInfo). */
public class LoginInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String custom_login_page;
    /**
     * Colours are plain text; callers parse them and must cope with null or bad formats.
     */
    private String login_bg_color;
    private String login_bg_img;
    private String login_btn_bg_color;
    private String login_btn_txt_color;
    private String login_foot_color;
    private String login_foot_txt;
    private String login_func_txt_color;
    private String login_input_color;
    private String login_logo;
    /**
     * A public key kept as text; nothing here checks or decodes it.
     */
    private String login_public_key;

    public String getCustom_login_page() {
        return custom_login_page;
    }

    public String getLogin_bg_color() {
        return login_bg_color;
    }

    public String getLogin_bg_img() {
        return login_bg_img;
    }

    public String getLogin_btn_bg_color() {
        return login_btn_bg_color;
    }

    public String getLogin_btn_txt_color() {
        return login_btn_txt_color;
    }

    public String getLogin_foot_color() {
        return login_foot_color;
    }

    public String getLogin_foot_txt() {
        return login_foot_txt;
    }

    public String getLogin_func_txt_color() {
        return login_func_txt_color;
    }

    public String getLogin_input_color() {
        return login_input_color;
    }

    public String getLogin_logo() {
        return login_logo;
    }

    public String getLogin_public_key() {
        return login_public_key;
    }
}
