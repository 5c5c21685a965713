/*
 * Mirrors the answer's nesting: the users sit under page.result, so callers go through getPage()
 * then getResult(), and neither field is initialised here.
 */
package com.zalmevel.teams.im.ettalk.network.api.result;

import com.zalmevel.teams.im.ettalk.model.EmployeeInfo;

import java.util.List;

/**
 * One page of the team's user list.
 */
public class UserListResult {
    private PageBean page;

    public PageBean getPage() {
        return page;
    }

    public static class PageBean {
        private List<EmployeeInfo> result;

        public List<EmployeeInfo> getResult() {
            return result;
        }
    }
}
