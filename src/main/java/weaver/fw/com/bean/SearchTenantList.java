/*
 * Holds one company of the search settings in a serializable object: its id, name and corp id, and
 * the SearchList entries that can be searched in it, all read through getters.
 */
package weaver.fw.com.bean;

import java.io.Serializable;
import java.util.List;

/** One company of the search settings and its searchable entries. */
public class SearchTenantList implements Serializable {
    private static final long serialVersionUID = 1L;
    private String tenant_id;
    private String tenant_name;
    private String tenant_corpid;
    private List<SearchList> searchlist;

    public String getTenant_id() {
        return tenant_id;
    }

    public void setTenant_id(String tenant_id) {
        this.tenant_id = tenant_id;
    }

    public String getTenant_name() {
        return tenant_name;
    }

    public void setTenant_name(String tenant_name) {
        this.tenant_name = tenant_name;
    }

    public String getTenant_corpid() {
        return tenant_corpid;
    }

    public List<SearchList> getSearchlist() {
        return searchlist;
    }

    /**
     * The list is stored as given and getSearchlist returns that same list, so a change made
     * through either reference is seen by the other.
     */
    public void setSearchlist(List<SearchList> searchlist) {
        this.searchlist = searchlist;
    }
}
