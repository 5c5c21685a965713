package weaver.fw.com.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One company (tenant) the user belongs to, with its logo and apps; kept in a file as the
 * company list. type 4 marks an entry that stands for a person.
 */
public class Tenantlist implements Serializable {
    private static final long serialVersionUID = 1L;
    public String corpId;
    public String tenantName;
    public String logo;
    public String defaultLogo;
    public boolean isMainCompany;
    public boolean isCurrSelected;
    public boolean showRecentLoading;
    public int type;
    public PersonNode personNode;
    public List<AppData> appDatas;

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }
}
