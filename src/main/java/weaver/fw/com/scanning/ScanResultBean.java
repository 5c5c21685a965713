/*
 * The server's answer to a scan: an error code and message, an action with its setting, and
 * whether to close the scan screen afterwards.
 */
package weaver.fw.com.scanning;

/**
 * 扫一扫请求（/emp/api/scan/client/action/convert）的返回结果
 */
public class ScanResultBean {
    /**
     * A nonzero value means the server failed, and ScanResultActivity then shows errmsg.
     */
    private int errcode;
    private String errmsg;
    private int action_type;//1：打开链接
    private String action_setting;
    private int close_scan;//1：处理后关闭扫码页面

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public int getAction_type() {
        return action_type;
    }

    public String getAction_setting() {
        return action_setting;
    }

    public int getClose_scan() {
        return close_scan;
    }
}
