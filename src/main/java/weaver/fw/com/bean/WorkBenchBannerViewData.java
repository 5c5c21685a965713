package weaver.fw.com.bean;

import java.io.Serializable;

/** One slide of a portal banner: picture, title and the page it opens. */
public class WorkBenchBannerViewData implements Serializable {
    private static final long serialVersionUID = 1L;
    public String slideMedia;
    public String slideTitle;
    public String slideUrl;
}
