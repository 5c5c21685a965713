package weaver.fw.com.task.request;

import android.content.Context;

import weaver.fw.com.task.Task;
import weaver.fw.com.task.TaskInfoManager;
import weaver.fw.com.task.TaskInfoUtil;

/**
 * Task type 2: sends the device's location, at most once a main task cycle (the time of the last
 * upload is kept in TaskInfoUtil).
 */
public class UploadLocationRequest extends BaseTaskRequest {

    public UploadLocationRequest(Context context, Task task) {
        super(context, task);
    }

    @Override
    public void run() {
        long cycleMillis = TaskInfoManager.getInstance().getMain_task_cycle() * 1000L;
        if (System.currentTimeMillis() - TaskInfoUtil.getUploadLocationLastTime() < cycleMillis) {
            return;
        }
        try {
            postWithLocation("/api/task/client/location", buildParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    void onReported() {
        TaskInfoUtil.setUploadLocationLastTime(System.currentTimeMillis());
    }
}
