/*
 * Base activity that subclasses extend to get a shared loading dialog, a connectivity broadcast
 * receiver, an RxJava subscription container and an optional custom title bar. onCreate sets the
 * status bar mode, creates the CompositeDisposable, builds the progress dialog and registers the
 * receiver. onDestroy undoes these in turn: it dismisses the dialog, unregisters the receiver and
 * clears the subscriptions. Subclasses change behaviour by overriding the empty hooks
 * onReceiveNetworkStatusChange and onFunctionClick. They call initActionBar after setting their
 * layout, because it finds its views with findViewById.
 */
package com.lorsalia.sdk.base;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.util.StatusUtil;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Activity基类
 * 功能：初始化进度对话框。实现了网络状态广播接收器。标题栏的设置。
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Created in onCreate but never shown here; onDestroy dismisses it if it is still showing so
     * its window does not outlive the activity.
     */
    public ProgressDialog mProgressDialog;
    /**
     * 获取到CompositeDisposable以后，在需要处理的地方添加disposable。在onDestroy中统一解除订阅。
     */
    protected CompositeDisposable mCompositeDisposable;

    /**
     * 广播接收，用于接收当前网络状态的变化，在需要该功能的页面重写onReceiveNetworkStatusChange接口
     */
    private BroadcastReceiver mBroadcastReceiver = null;

    /**
     * The three action bar fields are filled only by initActionBar and stay null when the layout
     * has no bar, which is why the title and function setters check for null.
     */
    protected RelativeLayout mActionBar;
    protected TextView mTitleTv;
    private TextView mFunctionTv;
    /**
     * Overwritten in onCreate with the result of StatusUtil.setStatusBarLightMode; the initial 1
     * only holds before then.
     */
    protected int mStatusBarFlag = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the status bar is set before any subclass builds its
        // content view.
        mStatusBarFlag = StatusUtil.setStatusBarLightMode(this, Color.WHITE);
        super.onCreate(savedInstanceState);
        // onDestroy calls clear, which disposes every added subscription but leaves the container
        // usable.
        mCompositeDisposable = new CompositeDisposable();
        initProgressDialog();
        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 关闭仍在显示的进度对话框
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Null check plus reset means the receiver is unregistered at most once; unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        mCompositeDisposable.clear();
    }

    /**
     * 注册网络状态改变广播接收器
     */
    protected void registerReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Priority only affects ordering among receivers of ordered broadcasts.
        intentFilter.setPriority(100);
        // The anonymous receiver holds a reference to this activity, so it must be unregistered in
        // onDestroy.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // A null active network, for example in airplane mode, reports false, so every
                    // connectivity broadcast produces exactly one callback.
                    NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        onReceiveNetworkStatusChange(true);
                    } else {
                        onReceiveNetworkStatusChange(false);
                    }
                }
            }
        };
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Empty hook, called on the main thread for each connectivity change; override it to react.
     */
    protected void onReceiveNetworkStatusChange(boolean isNetworkAvailable) {
    }

    /**
     * Reads the manifest label resource of this component; any failure, such as a labelRes of 0
     * when the activity has no own label, is printed and the empty string is returned.
     */
    protected CharSequence getActivityLabel() {
        CharSequence activityLabel = "";
        PackageManager packageManager = getPackageManager();
        try {
            ActivityInfo activityInfo = packageManager.getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            activityLabel = getText(activityInfo.labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return activityLabel;
    }

    /**
     * Wires the back view to onBackPressed, sets the title to the manifest label and forwards
     * function clicks to onFunctionClick, but only when the layout contains the bar.
     */
    protected void initActionBar() {
        mActionBar = findViewById(R.id.qiyuesuo_default_action_bar);
        if (mActionBar != null) {
            View goBackView = findViewById(R.id.qiyuesuo_default_action_back);
            goBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            mTitleTv = findViewById(R.id.qiyuesuo_default_action_title);
            setActionbarTitle(getActivityLabel());

            mFunctionTv =  findViewById(R.id.qiyuesuo_default_action_function);
            mFunctionTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onFunctionClick();
                }
            });
        }
    }

    protected void setActionbarTitle(CharSequence title) {
        if (mTitleTv != null) {
            mTitleTv.setText(title);
        }
    }

    /**
     * Returns null until initActionBar has found the bar.
     */
    protected TextView getActionBarFunction() {
        return mFunctionTv;
    }

    protected void setActionbarFunction(String function) {
        if (mFunctionTv != null) {
            mFunctionTv.setText(function);
        }
    }

    protected void onFunctionClick() {
    }

    /**
     * Builds the dialog with a translucent background and the common progress message; callers
     * show it themselves.
     */
    protected void initProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.getWindow().setBackgroundDrawableResource(R.color.colorTranslucency);
        mProgressDialog.setMessage(getString(R.string.progress_common));
    }

    protected String getRunningActivityName() {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) gives the most recent task, whose top activity's class name is
        // returned.
        String runningActivity = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
        return runningActivity;
    }

    protected boolean isRunningOnTop() {
        // Uses the runtime class, so a subclass compares its own name, not BaseActivity.
        if (getRunningActivityName().equals(this.getClass().getName())) {
            return true;
        } else {
            return false;
        }
    }
}
