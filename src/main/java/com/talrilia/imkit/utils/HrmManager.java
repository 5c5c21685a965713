package com.talrilia.imkit.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import io.rong.imlib.model.Node;

/**
 * The people and departments picked on the organisation screens, shared by those screens while
 * a pick is in progress. People are kept by id in the order picked; a picked department counts
 * all its members.
 */
public class HrmManager {
    private static final HrmManager sManager = new HrmManager();

    private final Map<String, Node> data = new LinkedHashMap<>();
    private final Map<String, Node> selectedParentNode = new LinkedHashMap<>();
    private boolean isDataChanged;

    public static HrmManager getManager() {
        return sManager;
    }

    public synchronized void add(String id, Node node) {
        data.put(id, node);
        isDataChanged = true;
    }

    public synchronized void remove(String id) {
        if (data.remove(id) != null) {
            isDataChanged = true;
        }
    }

    /** The picked people, by id. */
    public Map<String, Node> getData() {
        return data;
    }

    /** The picked departments, by id. */
    public Map<String, Node> getSelectedParentNode() {
        return selectedParentNode;
    }

    /** The picked people plus the members of the picked departments. */
    public synchronized int getSelectCount() {
        int count = data.size();
        for (Node node : selectedParentNode.values()) {
            try {
                count += Integer.parseInt(node.total_count);
            } catch (NumberFormatException e) {
                // a department whose size is not known yet adds nobody
            }
        }
        return count;
    }

    public synchronized void clear() {
        data.clear();
        isDataChanged = true;
    }

    public synchronized void clearSelectedAll() {
        data.clear();
        selectedParentNode.clear();
        isDataChanged = true;
    }

    public boolean isDataChanged() {
        return isDataChanged;
    }

    public void setIsDataChanged(boolean changed) {
        isDataChanged = changed;
    }
}
