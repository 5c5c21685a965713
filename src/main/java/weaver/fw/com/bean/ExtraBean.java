package weaver.fw.com.bean;

import java.io.Serializable;

/** One extra field (name and value) of a person's card. */
public class ExtraBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name;
    public String value;
}
