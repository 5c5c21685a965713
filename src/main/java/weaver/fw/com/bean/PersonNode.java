package weaver.fw.com.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One entry of the address book: a person (or a department or company, when it is no leaf)
 * with the fields the contact lists and the person card show. Passed between screens.
 */
public class PersonNode implements Serializable {
    private static final long serialVersionUID = 1L;
    public String aDefault;
    public String avatar;
    public String baseUserId;
    public String baseUserName;
    public String corpid;
    public String department;
    public String email;
    public String englishName;
    public String id;
    public String landline;
    public String main_base_user_id;
    public String main_base_user_name;
    public String manager_name;
    public String media_id;
    public String name;
    public String otherphone;
    public String position;
    public String realyShowName;
    public String show_color;
    public String show_name;
    public String simplePinYinName;
    public String subName;
    public String telephone;
    public String tenantId;
    public String tenantName;
    public String topSubAndDept;
    public String userId;
    public String userName;
    public String workcode;
    public boolean canSendMsg;
    public boolean forbidCancle;
    public boolean isChecked;
    public boolean isLeaf;
    public int inline;
    public int nextcount;
    public List<ExtraBean> extralist;
    public PersonNode parent;
}
