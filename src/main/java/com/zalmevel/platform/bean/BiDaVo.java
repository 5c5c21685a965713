/*
 * One server reply: success as text, a list of Dings or of replies, and the reply count as text.
 * Either list may be null when the reply leaves it out, so check before iterating.
 */
package com.zalmevel.platform.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of Dings, or of replies to one Ding, as the server sends it.
 */
public class BiDaVo implements Serializable {
    /**
     * A fixed serialization id. The BiDaInfo entries are Serializable too, so a page read with
     * list implementations such as ArrayList can be serialized whole.
     */
    private static final long serialVersionUID = 1L;

    private String success;
    private List<BiDaInfo> dingList;
    private List<BiDaInfo> dingReplyList;
    private String dingReplyCount;

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public List<BiDaInfo> getDingList() {
        return dingList;
    }

    public void setDingList(List<BiDaInfo> dingList) {
        this.dingList = dingList;
    }

    public List<BiDaInfo> getDingReplyList() {
        return dingReplyList;
    }

    public void setDingReplyList(List<BiDaInfo> dingReplyList) {
        this.dingReplyList = dingReplyList;
    }

    public String getDingReplyCount() {
        return dingReplyCount;
    }

    public void setDingReplyCount(String dingReplyCount) {
        this.dingReplyCount = dingReplyCount;
    }
}
