package com.talrilia.imkit.model;

/**
 * One receiver of a message on its read-state page: who (id, user id, name, portrait media id or
 * the letters and colour shown without one) and whether they have read it ("true" or "false").
 */
public class ReciverItem {
    public String id;
    public String userid;
    public String userName;
    public String headUrl;
    public String show_name;
    public String show_color;
    public String confirm;
}
