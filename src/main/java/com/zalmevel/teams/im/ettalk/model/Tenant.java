/*
 * Public-field record of one tenant; isCurrent flags the selected one.
 */
package com.zalmevel.teams.im.ettalk.model;

public class Tenant {
    /**
     * 租户key
     */
    public String tenantKey;
    public String employeeId;
    public String tenantName;
    public boolean isCurrent;
}
