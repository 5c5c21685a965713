package weaver.fw.com.bean;

import java.io.Serializable;
import java.util.List;

/** One group of the portal page: its apps or banners, name and icon. */
public class GroupData implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name;
    public String logo;
    public String showorder;
    public boolean isshowtitle;
    public List<AppData> appDatas;
    public List<WorkBenchBannerViewData> bannerViewDatas;
}
