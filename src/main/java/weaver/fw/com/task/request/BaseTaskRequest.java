package weaver.fw.com.task.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.util.LogUtils;

import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.task.Task;
import weaver.fw.com.task.TaskInfoUtil;
import weaver.fw.com.util.LocationResultListener;
import weaver.fw.com.util.MobileLocationUtils;

/**
 * One report of a main task to the server: the client facts (TaskInfoUtil.setClient_info) with the
 * task's type, the report type that fired it and its time window's otherparam. The server's answer
 * may carry an action (TaskInfoUtil.dealTaskResult) and a notice (TaskInfoUtil.dealNotifyInfo).
 */
abstract class BaseTaskRequest {
    /** How long a location fix may take, in milliseconds. */
    static final long LOCATION_TIME_OUT = 2 * 60 * 1000;

    final Context context;
    final Task task;

    BaseTaskRequest(Context context, Task task) {
        this.context = context;
        this.task = task;
    }

    public abstract void run();

    /** The client facts of the report and the task fields. */
    JSONObject buildParams() throws Exception {
        JSONObject params = TaskInfoUtil.setClient_info();
        if (params == null) {
            params = new JSONObject();
        }
        params.put("task_type", task.getTask_type());
        params.put("report_type", task.getReport_type());
        if (task.getOtherParam() != null) {
            params.put("otherparam", task.getOtherParam());
        }
        return params;
    }

    /** Posts params to the server path off the main thread, then acts on the answer. */
    void post(final String path, final JSONObject params) {
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = WeaverApplication.application.getServerAddress() + path;
                    JSONObject result = OkHttpHelper.getInstance(context).postJsonObjectAndGetJson(url, params);
                    LogUtils.showErrorLog("task", path + " " + result);
                    if (result != null && "0".equals(result.optString("errcode"))) {
                        onReported();
                        JSONObject data = result.optJSONObject("data");
                        if (data != null) {
                            TaskInfoUtil.dealTaskResult(context, data);
                        }
                        TaskInfoUtil.dealNotifyInfo(context, result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Called once the server took the report. */
    void onReported() {
    }

    /**
     * Asks the device for its location (on the main thread, which the location manager needs) and
     * posts params with it under "location_info"; nothing is posted without a location.
     */
    void postWithLocation(final String path, final JSONObject params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final MobileLocationUtils locationUtils = new MobileLocationUtils(context);
                try {
                    locationUtils.getLocation(new LocationResultListener() {
                        @Override
                        public void success(JSONObject location) {
                            locationUtils.stopLocation();
                            try {
                                params.put("location_info", TaskInfoUtil.setLocation_info(location.optDouble("longitude"),
                                        location.optDouble("latitude"), location.optString("address", ""),
                                        location.optString("locationType", "")));
                                post(path, params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void faile(JSONObject error) {
                            locationUtils.stopLocation();
                            LogUtils.showErrorLog("task", path + " no location " + error);
                        }
                    }, LOCATION_TIME_OUT);
                } catch (Exception e) {
                    // no location provider, or no permission to use it
                    e.printStackTrace();
                }
            }
        });
    }
}
