/*
 * Holds one app as public fields with no logic. AppRecyclerAdapter reads agentName and logo to
 * draw a cell, and corpid, agentid, logo and agentName to open the app.
 */
package weaver.fw.com.bean;

import java.io.Serializable;

/** One app (agent) of the work bench: how to show it and how to open it. */
public class AppData implements Serializable {
    /**
     * A fixed version id lets serialized copies still load after compatible changes to the fields.
     */
    private static final long serialVersionUID = 1L;
    public String id;
    public String agentid;
    public String corpid;
    public String agentName;
    public String englishName;
    public String agentType;
    public String description;
    public String logo;
    public String homeUrl;
    public String homeUrlPc;
    public String manageUrl;
    public String home_type;
    public String andDownloadurl;
    public String andPkgname;
    public String appAuth;
    public String appGopage;
    public String count_url;
    /**
     * The only int field; it is 0 when never set.
     */
    public int count;
    public String element_set1;
    public String element_set2;
    public String element_type;
    public String offlineAppData;
    public String reportLocationFlag;
}
