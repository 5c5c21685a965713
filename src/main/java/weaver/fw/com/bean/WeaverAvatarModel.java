package weaver.fw.com.bean;

import java.io.Serializable;

/**
 * The server's rule for portraits of people without a picture: the default pictures and
 * background colours for men and women, and how the name is shown on them.
 */
public class WeaverAvatarModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String bgcolor1;
    private String bgcolor2;
    private String mmessagerurl;
    private String fmessagerurl;
    private String showtype;

    public String getBgcolor1() {
        return bgcolor1;
    }

    public String getBgcolor2() {
        return bgcolor2;
    }

    public String getMmessagerurl() {
        return mmessagerurl;
    }

    public String getFmessagerurl() {
        return fmessagerurl;
    }

    public String getShowtype() {
        return showtype;
    }
}
