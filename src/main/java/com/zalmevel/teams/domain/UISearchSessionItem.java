/*
 * Represents one row of a session search result. Sorting groups rows by ascending type, then by
 * name, with null names placed after non-null ones. Equality and hashing use chatTarget together
 * with type instead, so two rows can sort as equal yet differ, or be equal while having different
 * names.
 */
package com.zalmevel.teams.domain;

public class UISearchSessionItem implements Comparable<UISearchSessionItem> {
    public ChatTarget chatTarget;
    public String name;
    public String ext;
    public int type;
    public String icon;
    public String corpName;
    public String mobile;

    @Override
    public int compareTo(UISearchSessionItem another) {
        if (type != another.type) {
            return type - another.type;
        }

        if (name == null) {
            return another.name == null ? 0 : 1;
        }
        if (another.name == null) {
            return -1;
        }

        return name.compareTo(another.name);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof UISearchSessionItem) {
            return chatTarget.equals(((UISearchSessionItem) obj).chatTarget)
                    && type == ((UISearchSessionItem) obj).type;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 31 * type + chatTarget.hashCode();
    }
}
