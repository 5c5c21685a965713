package weaver.fw.com.bean;

/**
 * The logged-in user as the login reply gives it: the account fields of
 * {@link com.zalmevel.platform.util.Contacts} and the profile and work status fields.
 */
public class Contacts extends com.zalmevel.platform.util.Contacts {
    private static final long serialVersionUID = 1L;
    public String birthday;
    public String email;
    public String enable_redpacket;
    public int psStatue;
    public String work_status_edit;
    public String work_status_icon;
    public String work_status_text;
}
