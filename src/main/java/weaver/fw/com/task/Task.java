/*
 * One task: the type and four enable flags come from the server's JSON by field name. The other
 * three fields are transient, so Gson neither reads nor writes them, and they stay 0 or null until
 * their setters run.
 */
package weaver.fw.com.task;

import org.json.JSONObject;

/**
 * 主接口tasklist中的单个任务（由Gson按字段名解析），report_type、timeSetting、otherParam由TaskInfoUtil.getSingleTask设置
 */
public class Task {
    private int task_type;// 1：上报活跃 2：上报定位 5：上报考勤
    private int enable_login;
    private int enable_relogin;
    private int enable_sendmsg;
    private int enable_openlink;
    /**
     * BaseTaskRequest.buildParams sends this as "report_type" with every report of the task.
     */
    private transient int report_type;
    /**
     * UploadAttendanceRequest treats a null or empty value as "any time" and anything else as time
     * windows to check.
     */
    private transient String timeSetting;
    /**
     * This is posted as "otherparam" only when non-null. Otherwise the key is left out of the
     * request.
     */
    private transient JSONObject otherParam;

    public int getTask_type() {
        return task_type;
    }

    public int getEnable_login() {
        return enable_login;
    }

    public int getEnable_relogin() {
        return enable_relogin;
    }

    public int getEnable_sendmsg() {
        return enable_sendmsg;
    }

    public int getEnable_openlink() {
        return enable_openlink;
    }

    public int getReport_type() {
        return report_type;
    }

    public void setReport_type(int report_type) {
        this.report_type = report_type;
    }

    public String getTimeSetting() {
        return timeSetting;
    }

    public void setTimeSetting(String timeSetting) {
        this.timeSetting = timeSetting;
    }

    public JSONObject getOtherParam() {
        return otherParam;
    }

    public void setOtherParam(JSONObject otherParam) {
        this.otherParam = otherParam;
    }
}
