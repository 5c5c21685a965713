/*
 * Holds the server's welcome screen settings in a serializable object: background image, text,
 * text colour and display time.
 */
package weaver.fw.com.bean;

import java.io.Serializable;

/** The welcome screen settings of the server (part of SettingInfo). */
public class WelcomeInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String welcome_bg_img;
    private String welcome_speech_color;
    private String welcome_speech_txt;
    /**
     * Being an int, welcome_time reads as 0 when it is never set, while the String fields read as
     * null.
     */
    private int welcome_time;

    public String getWelcome_bg_img() {
        return welcome_bg_img;
    }

    public void setWelcome_bg_img(String welcome_bg_img) {
        this.welcome_bg_img = welcome_bg_img;
    }

    public String getWelcome_speech_color() {
        return welcome_speech_color;
    }

    public String getWelcome_speech_txt() {
        return welcome_speech_txt;
    }

    public int getWelcome_time() {
        return welcome_time;
    }
}
