/*
 * Adds a location entry to the chat input's extension panel. The title lookup stores the caller's
 * context, and a click checks fine-location permission on that context before starting
 * WeaverLocationActivity with request code 1001. On API 23 and up, a missing permission shows a
 * confirm dialog whose positive button asks the system for it. The click then stops, so the user
 * must tap again once permission is granted. getDataPath is a standalone static helper that builds
 * and creates an image cache directory.
 */
package com.talrilia.imkit.widget.provider;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.activity.WeaverLocationActivity;
import com.talrilia.imkit.widget.AlertDialog;

import io.rong.imlib.model.Message;

import java.io.File;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class LocationInputProvider extends InputProvider.ExtendProvider {

    /**
     * Set only in obtainPluginTitle, so that call must come before onPluginClick, and the context
     * must be an Activity for the click to work.
     */
    private Context context;
    private static final String TAG = "LocationInputProvider";

    public LocationInputProvider(RongContext context) {
        super(context);
    }
    @Override
    public String obtainPluginDrawable(Context context) {
        // The drawable's integer resource id is returned as its decimal string.
        return "" + R.drawable.rc_ic_location;
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        this.context = context;
        return LanguageUtil.getText(context, "rc_plugins_location");
    }

    private boolean hasPermission(String permission, Activity activity) {
        boolean result = false;
        // Below API 23, permissions are granted at install time, so the check is skipped and true
        // is returned.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                int permissionState = activity.checkSelfPermission(permission);
                if (permissionState == PackageManager.PERMISSION_GRANTED) {
                    result = true;
                }else{
                    AlertDialog dialog = new AlertDialog(activity);
                    dialog.builder();
                    dialog.setMsg(LanguageUtil.getText(activity, "check_location_permission"));
                    dialog.setTitle(LanguageUtil.getText(activity, "tip"));
                    dialog.setCancelable(false);
                    dialog.setNegativeButton(LanguageUtil.getText(activity, "app_cancel"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    dialog.setPositiveButton(LanguageUtil.getText(activity, "sure"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Always asks for fine location under request code 100, whatever
                            // permission was checked.
                            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    100);
                        }
                    });
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            result = true;
        }
        return result;
    }
    @Override
    public void onPluginClick(View view) {
        try {
            // A non-Activity context throws ClassCastException here, which the outer catch only
            // prints.
            Activity activity = (Activity) this.context;
            if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, activity)) {
                Intent intent = new Intent(mContext,WeaverLocationActivity.class);
                activity.startActivityForResult(intent, 1001);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetached() {
        super.onDetached();
    }


    /**
     * Uses external storage when it is mounted, otherwise the app's files directory, then appends
     * the package name and img_cache, giving a path like root/pkg/img_cache/.
     */
    public static String getDataPath(Context context){
        String path = null;
        String state = Environment.getExternalStorageState();
        if(state.equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().getPath() + "/"+context.getPackageName()+"/img_cache";
        } else {
            path = context.getFilesDir().getPath() + "/"+context.getPackageName()+"/img_cache";
        }
        // Always true after the concatenation above, so the trailing slash is already in place.
        if(!path.endsWith("/")) {
            path += "/";
        }
        File fPath = new File(path);
        // The mkdirs result is ignored, so the returned path may not exist if creation fails.
        if(!fPath.exists()){
            fPath.mkdirs();
        }
        return path;
    }

    Message mCurrentMessage;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
Log.e("test", "hahhah");

    }

}
