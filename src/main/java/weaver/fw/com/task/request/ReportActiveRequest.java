package weaver.fw.com.task.request;

import android.content.Context;

import weaver.fw.com.task.Task;

/** Task type 1: tells the server that the user is active now (opened the app, logged in again, sent a message, opened a link). */
public class ReportActiveRequest extends BaseTaskRequest {

    public ReportActiveRequest(Context context, Task task) {
        super(context, task);
    }

    @Override
    public void run() {
        try {
            post("/api/task/client/active", buildParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
