/*
 * Handles broadcasts sent when a notification is clicked. A notification_clicked action opens the
 * url extra with whatever app can view it. An xmppmessagepush action loads the push payload into
 * the shared PushActionManager, then either brings the existing MainActivity forward or starts the
 * app from its welcome screen. isRunning chooses between those two paths by checking the activity
 * list kept by AppClose, the app config and the server field of the current activity.
 */
package com.zalmevel.platform.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.google.gson.Gson;
import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.BaseActivity;
import com.talrilia.push.PushAction;
import com.talrilia.push.PushActionManager;

import java.util.LinkedList;

import weaver.fw.com.MainActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.util.WeaverUtil;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The action string selects the branch; any other action is ignored.
            if ("notification_clicked".equals(intent.getAction())) {
                String url = intent.getStringExtra("url");
                Intent jumpIntent = new Intent();
                jumpIntent.setAction(Intent.ACTION_VIEW);

                // A null url extra makes Uri.parse throw; the outer catch swallows it, so nothing
                // opens.
                jumpIntent.setData(Uri.parse(url));

                // NEW_TASK is needed because the receiver's context is not an activity.
                jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(jumpIntent);
            } else if ("xmppmessagepush".equals(intent.getAction())) {
                try {
                    LogUtils.showErrorLog("ryt", "NotificationBroadcastReceiver clicked");
                    String action = intent.getStringExtra("action");
                    if (!TextUtils.isEmpty(action)) {
                        // The action extra holds JSON for a PushAction, and it replaces the
                        // manager's state before the isCommon check below.
                        PushAction pushAction = new Gson().fromJson(action, PushAction.class);
                        PushActionManager.getInstance().init(pushAction);
                        LogUtils.showErrorLog("ryt", "PushActionManager init");
                    }
                    // The front flag is set only for common pushes; other kinds leave it
                    // unchanged.
                    if (PushActionManager.getInstance().isCommon()) {
                        PushActionManager.getInstance().setFront(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isRunning(context)) {
                    Intent serIntent = new Intent();
                    // Targets MainActivity by class name. NEW_TASK with RESET_TASK_IF_NEEDED
                    // brings an existing app task forward.
                    ComponentName cn = new ComponentName(context.getPackageName(), "weaver.fw.com.MainActivity");
                    serIntent.setComponent(cn);
                    serIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(serIntent);
                } else {
                    WeaverUtil.goToWelcomeActivity(context);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 判断是否在运行或者是否运行值工作台
     */
    private boolean isRunning(Context context) {
        // Returns true only when a live MainActivity has finished onCreate, the config exists, and
        // the context either maps to no activity or maps to one whose server is set. Any
        // exception, such as a context activity that is not a BaseActivity, gives false.
        try {
            boolean running = false;
            LinkedList<Activity> activityLinkedList = AppClose.getInstance().getActivitys();
            if (activityLinkedList == null) {
                return false;
            }
            for (Activity activity : activityLinkedList) {
                if (activity instanceof MainActivity && !ActivityUtil.isActivityDestory(activity)) {
                    if (((MainActivity) activity).isOncreate) {
                        running = true;
                        break;
                    }
                }
            }
            if (!running) {
                return false;
            }
            if (WeaverApplication.config == null) {
                return false;
            }
            if (ActivityUtils.getActivityByContext(context) == null) {
                return true;
            }
            if (!TextUtils.isEmpty(((BaseActivity)ActivityUtils.getActivityByContext(context)).server)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
