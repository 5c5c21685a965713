package com.zalmevel.teams.imlib.callback.result;

import java.util.List;

/**
 * Read state of single-chat messages: which of the login user's messages were read (datas), and
 * which received message ids the query selected.
 */
public class GetSigMsgReadStatusResult {

    private List<ReadStatus> datas;

    private List<String> recv_msgids;

    public List<ReadStatus> getDatas() {
        return datas;
    }

    public void setDatas(List<ReadStatus> datas) {
        this.datas = datas;
    }

    public List<String> getRecv_msgids() {
        return recv_msgids;
    }

    public void setRecv_msgids(List<String> recv_msgids) {
        this.recv_msgids = recv_msgids;
    }

    /**
     * One message id with its read status (1 read).
     */
    public static class ReadStatus {
        private String msgid;
        private int status;

        public String getMsgid() {
            return msgid;
        }

        public int getStatus() {
            return status;
        }
    }
}
