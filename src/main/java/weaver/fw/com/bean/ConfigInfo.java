package weaver.fw.com.bean;

import java.io.Serializable;

/**
 * Switches of the running program (message and video are on unless turned off) and the
 * real-name details that the identity check sends.
 */
public class ConfigInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public static String realName;
    public static String certificatenum;
    public static boolean nameEditable;
    public static boolean certificatenumEditable;
    public static boolean certificatenumIsHide;

    public boolean enable_msg = true;
    public boolean enable_video = true;
}
