package weaver.fw.com.bean;

import java.io.Serializable;

/** One entry of the server's list of share targets (config.app_share_list). */
public class AppShareInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String share_url;
}
