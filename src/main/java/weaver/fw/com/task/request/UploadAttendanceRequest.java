package weaver.fw.com.task.request;

import android.content.Context;
import android.text.TextUtils;

import weaver.fw.com.task.Task;
import weaver.fw.com.task.TaskInfoUtil;

/**
 * Task type 5: clocks the user in with the device's location, only inside one of the task's time
 * windows (a task without a time setting may clock in at any time).
 */
public class UploadAttendanceRequest extends BaseTaskRequest {

    public UploadAttendanceRequest(Context context, Task task) {
        super(context, task);
    }

    @Override
    public void run() {
        int otherSet = TextUtils.isEmpty(task.getTimeSetting()) ? 1 : 2;
        if (!TaskInfoUtil.isAcceptSendMessage(otherSet, task.getTimeSetting())) {
            return;
        }
        try {
            postWithLocation("/api/task/client/attendance", buildParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
