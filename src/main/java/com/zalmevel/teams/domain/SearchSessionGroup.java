/*
 * Titled group of search results; itemList starts empty rather than null, and callers set hasMore.
 */
package com.zalmevel.teams.domain;

import java.util.ArrayList;
import java.util.List;

public class SearchSessionGroup {
    public String name;
    public int type;
    public boolean hasMore;
    public List<UISearchSessionItem> itemList = new ArrayList<>();
}
