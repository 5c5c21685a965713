// Stand-in for the IM client library's Node (io.rong.imlib.model): one node (department or person) of the organisation tree.
package io.rong.imlib.model;

import java.util.ArrayList;
import java.util.List;

public class Node implements java.io.Serializable {
    public String id;
    public String name;
    public String total_count;
    public boolean isLeaf;
    public Node parent;
    public List<Node> children = new ArrayList<>();
    /** The department of a person, and its parent department. */
    public String deptId;
    public String parentId;
    public String value;
    public String corpid;
    /** The portrait's media id, and the letters and colour shown without one. */
    public String media_id;
    public String show_name;
    public String show_color;
    public int inline_count;
    public boolean isChecked;
    public boolean isExpand;
    /** A node that is picked and may not be unpicked. */
    public boolean forbidCancle;
    /** The nodes listed with this one. */
    public List<Node> datas;

    public Node() {
    }

    public List<Node> getChildren() {
        return children;
    }

    public void addChild(Node child) {
        child.parent = this;
        children.add(child);
    }
}
