package com.zalmevel.platform.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalmevel.platform.widget.FloatButton;

import weaver.fw.com.weaverlibrary.R;

/**
 * The floating entry of a web page that the user shrank: while it holds a page (url), a floating
 * button shows on every screen of the program; a tap reopens the page where it was. The page's
 * own screen pauses the entry while it is open (onPause) and shows it again when it shrinks
 * (onResume, showSuspension); remobeSuspension drops it.
 */
public class SuspensionManager implements Application.ActivityLifecycleCallbacks {

    private static SuspensionManager instance;

    public String url;
    public String titleTextColor;
    public String server;
    public String title;
    public String logo;
    public String agentid;
    public String corpid;

    private boolean paused;
    private boolean registered;
    private FloatButton floatButton;

    public static synchronized SuspensionManager getInstance() {
        if (instance == null) {
            instance = new SuspensionManager();
        }
        return instance;
    }

    private SuspensionManager() {
    }

    /** The page the entry reopens. */
    public void setData(String url, String titleTextColor, String server, String title, String logo, String agentid, String corpid) {
        this.url = url;
        this.titleTextColor = titleTextColor;
        this.server = server;
        this.title = title;
        this.logo = logo;
        this.agentid = agentid;
        this.corpid = corpid;
    }

    /** Hides the entry (its page is open). */
    public void onPause() {
        paused = true;
        detach();
    }

    /** Lets the entry show again. */
    public void onResume() {
        paused = false;
    }

    public boolean isShowing() {
        return floatButton != null && floatButton.getParent() != null;
    }

    /** Shows the entry on activity and, from now on, on every screen that comes to the front. */
    public void showSuspension(Application application, Activity activity) {
        if (!registered && application != null) {
            registered = true;
            application.registerActivityLifecycleCallbacks(this);
        }
        attach(activity);
    }

    /** Removes the entry and forgets its page. */
    public void remobeSuspension() {
        url = null;
        detach();
    }

    private void attach(final Activity activity) {
        if (activity == null || paused || TextUtils.isEmpty(url) || activity.isFinishing()) {
            return;
        }
        detach();
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        floatButton = new FloatButton(activity);
        floatButton.setImageResource(R.drawable.platform_suspension);
        int size = ActivityUtil.dip2px(activity, 48);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL);
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(activity, v);
            }
        });
        content.addView(floatButton, params);
    }

    private void detach() {
        if (floatButton != null && floatButton.getParent() instanceof ViewGroup) {
            ((ViewGroup) floatButton.getParent()).removeView(floatButton);
        }
        floatButton = null;
    }

    private void open(Activity activity, View button) {
        int[] location = new int[2];
        button.getLocationOnScreen(location);
        Intent intent = new Intent();
        intent.setClassName(activity, "com.zalmevel.platform.WebViewActivity");
        intent.putExtra("url", url);
        intent.putExtra("titleTextColor", titleTextColor);
        intent.putExtra("server", server);
        intent.putExtra("title", title);
        intent.putExtra("logo", logo);
        intent.putExtra("agentid", agentid);
        intent.putExtra("corpid", corpid);
        intent.putExtra("isfromSus", true);
        intent.putExtra("locationValue", new LocationValue(location[0] + button.getWidth() / 2f, location[1] + button.getHeight() / 2f));
        activity.startActivity(intent);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        attach(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (floatButton != null && floatButton.getContext() == activity) {
            detach();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
