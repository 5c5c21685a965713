package com.zalmevel.platform.bean;

import java.util.List;

/**
 * A page of group notices as the server sends it.
 */
public class GroupNoticeItem {

    public List<InviterBean> inviterData;
}
