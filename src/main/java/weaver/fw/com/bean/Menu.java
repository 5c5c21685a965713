package weaver.fw.com.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One tab of the main screen as the server configures it: its title, the colours of its head
 * bar and the items of its menus (each a map of the item's settings).
 */
public class Menu implements Serializable {
    private static final long serialVersionUID = 1L;
    public String top_title;
    public String nav_func;
    public String top_txtcolor;
    public int top_bgcolor;
    public String icon_more;
    public ArrayList<HashMap<String, String>> childMenu = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> childContactsMenu = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> childportalMenu = new ArrayList<HashMap<String, String>>();
}
