/*
 * Holds the task list from the main interface response and runs its tasks. init first clears the
 * old state, then keeps the cycle and a non-empty tasklist and starts EService; it stops a running
 * EService when errcode is not "0" or the list is empty. deal later walks the kept list, turns
 * each entry into a Task through TaskInfoUtil.getSingleTask, and runs the request picked by task
 * type when that task's enable flag for the given report type is 1. The singleton's tasklistArr is
 * the state shared by init, deal and clearData, so deal finds work only after a successful init
 * and before clearData.
 */
package weaver.fw.com.task;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalmevel.platform.service.EService;
import com.zalmevel.platform.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.task.request.ReportActiveRequest;
import weaver.fw.com.task.request.UploadAttendanceRequest;
import weaver.fw.com.task.request.UploadLocationRequest;
import weaver.fw.com.util.ServiceUtil;

public class TaskInfoManager {

    private Context context;
    private volatile static TaskInfoManager instance = null;

    /**
     * Set from main_task_cycle in a response with errcode "0", 300 when that key is absent, and 0
     * after any other outcome of init.
     */
    private int main_task_cycle;// 总的执行周期

    /**
     * Public and replaced as a whole by init and clearData; null or empty makes hasTaskInfoList
     * false, so deal does nothing.
     */
    public JSONArray tasklistArr;

    public void init(Context context, JSONObject result) {
        try {
            // The reset runs before the response is checked, so an error code, an empty list or an
            // exception leaves the manager with no tasks and a cycle of 0.
            EService.isMainTaskUpdate = false;
            this.context = context;
            this.main_task_cycle = 0;
            this.tasklistArr = null;
            if (result != null && "0".equals(result.optString("errcode"))) {
                this.main_task_cycle = result.optInt("main_task_cycle", 300);
                JSONArray tasklistArr = result.optJSONArray("tasklist");
                if (tasklistArr != null && tasklistArr.length() > 0) {
                    this.tasklistArr = tasklistArr;

                    // The service start is only reached after a non-empty list was stored, so
                    // hasTaskInfoList is already true when the start is requested.
                    Intent intent = new Intent(context, EService.class);
                    //8.0以上以前台服务方式启动
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(intent);
                    } else {
                        context.startService(intent);
                    }
                } else {
                    /**如果主接口返回的tasklist为空，应该停止服务*/
                    if (ServiceUtil.isServiceRunning(context, EService.class.getCanonicalName()))
                        EService.stopEService();
                }
            } else {
                /**如果主接口返回的错误码不是为0，应该停止服务*/
                if (ServiceUtil.isServiceRunning(context, EService.class.getCanonicalName()))
                    EService.stopEService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private TaskInfoManager() {
    }

    /**
     * Double-checked locking: the volatile field lets a thread that skips the lock see a fully
     * built instance, and the second null check stops two threads that both saw null from each
     * making one.
     */
    public static TaskInfoManager getInstance() {
        if (instance == null) {
            synchronized (TaskInfoManager.class) {
                if (instance == null) {
                    instance = new TaskInfoManager();
                }
            }
        }
        return instance;
    }

    public int getMain_task_cycle() {
        return main_task_cycle;
    }

    public boolean hasTaskInfoList() {
        return tasklistArr != null && tasklistArr.length() > 0;
    }

    public JSONArray getTasklistArr() {
        return tasklistArr;
    }

    /**
     * 根据类型分发任务
     */
    public void deal(Context context, int reportType) {
        try {
            if (hasTaskInfoList()) {
                for (int i = 0; i < tasklistArr.length(); i++) {
                    // A non-object entry gives null here; getSingleTask then fails on it, catches
                    // the exception and returns null, so that entry is skipped and the loop goes
                    // on.
                    JSONObject singleTaskJson = tasklistArr.optJSONObject(i);

                    Task singleTask = TaskInfoUtil.getSingleTask(singleTaskJson, reportType);
                    if (singleTask != null) {
                        // Report types other than 2 to 5 leave this false, so for them no task
                        // runs.
                        boolean canActive = false;
                        if (reportType == 2)//app打开实时
                        {
                            if (singleTask.getEnable_login() == 1)
                                canActive = true;
                        } else if (reportType == 3)
                        {
                            if (singleTask.getEnable_relogin() == 1)
                                canActive = true;
                        } else if (reportType == 4)
                        {
                            if (singleTask.getEnable_sendmsg() == 1)
                                canActive = true;
                        } else if (reportType == 5)
                        {
                            if (singleTask.getEnable_openlink() == 1)
                                canActive = true;
                        }

                        if (canActive) {
                            // Task types other than 1, 5 and 2 match no case and are passed over
                            // without a log line.
                            switch (singleTask.getTask_type()) {
                                case 1: {
                                    LogUtils.showErrorLog("task", "REPORT_ACTIVE");
                                    new ReportActiveRequest(context, singleTask).run();
                                    break;
                                }
                                case 5: {
                                    LogUtils.showErrorLog("task", "UPLOAD_ATTENDANCE");
                                    new UploadAttendanceRequest(context, singleTask).run();
                                    break;
                                }
                                case 2: {
                                    LogUtils.showErrorLog("task", "UPLOAD_LOCATION");
                                    new UploadLocationRequest(context, singleTask).run();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the list is cleared; main_task_cycle and context keep their values until the next init.
     */
    public void clearData() {
        if (tasklistArr != null)
            tasklistArr = null;
    }

    /**
     * 获取一个1到max之间的随机数
     */
    public static int getRandomDelayPeriod(int max) {
        // Math.random() is in [0, 1), so the product truncates to 0..max-2 and the result is
        // 1..max-1; for max = 10 it is 1 to 9, and for max of 0, 1 or 2 it is always 1.
        return (int) (Math.random() * (max - 1)) + 1;
    }
}
