package weaver.fw.com.bean;

import java.io.Serializable;

/** One entry of the contacts page's server data; the pages keep it without reading fields of it. */
public class DataBean implements Serializable {
    private static final long serialVersionUID = 1L;
}
