package weaver.fw.com.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** A company and the themes (each a map of its settings) the user may choose for it. */
public class TenantBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public List<HashMap<String, String>> mThemeList = new ArrayList<HashMap<String, String>>();
}
