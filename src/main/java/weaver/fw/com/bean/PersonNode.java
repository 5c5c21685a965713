package weaver.fw.com.bean;

import java.util.List;

import io.rong.imlib.model.Node;

/**
 * One entry of the address book: a person (or a department or company, when it is no leaf)
 * with the fields the contact lists and the person card show, on top of its place in the
 * organisation tree (Node). Passed between screens.
 */
public class PersonNode extends Node implements Cloneable {
    private static final long serialVersionUID = 1L;
    public String aDefault;
    public String avatar;
    public String baseUserId;
    public String baseUserName;
    public String department;
    public String email;
    public String englishName;
    public String landline;
    public String main_base_user_id;
    public String main_base_user_name;
    public String manager_name;
    public String otherphone;
    public String position;
    public String realyShowName;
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
    public int inline;
    public int nextcount;
    public List<ExtraBean> extralist;

    /** A copy of this entry (the same values; lists and parent shared). */
    @Override
    public PersonNode clone() {
        try {
            return (PersonNode) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
