package weaver.fw.com.bean;

import java.io.Serializable;

/** One row of the "mine" page that the server configures. */
public class ItemInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String item_icon;
    public String item_id;
    public String item_name;
    public int item_type;
}
