package weaver.fw.com.bean;

import java.io.Serializable;
import java.util.List;

/** The search settings the server sends: what the search box looks in, and the apps it offers by company. */
public class SearchInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String input_search_type;
    public String input_search_agentid;
    public String input_search_corpid;
    public String input_search_group;
    public String input_search_contact;
    public String input_search_agent;
    public String detail_search_group;
    public String detail_search_msg;
    private List<SearchTenantList> tenantlist;

    public List<SearchTenantList> getTenantlist() {
        return tenantlist;
    }

    public void setTenantlist(List<SearchTenantList> tenantlist) {
        this.tenantlist = tenantlist;
    }
}
