package weaver.fw.com.bean;

import java.io.Serializable;

/** One language the server offers: its name, tag (such as zh_CN), whether it is the default, and its place. */
public class LanguageBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String lang_name;
    public String lang_tag;
    public String isdefault;
    public String showorder;
}
