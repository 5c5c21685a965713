/*
 * Shows the device's IMEI values once READ_PHONE_STATE is granted. onCreate binds the two text
 * views. onPostCreate then requests the permission through RxPermissions and, on a true result,
 * fills one view from getImei and the other from getModifiedImei. The two static helpers read
 * TelephonyManager: getImei uses the public getDeviceId call with an ANDROID_ID fallback, and
 * getModifiedImei calls the getImei overloads through reflection.
 */
package com.zalmevel.teams.im.ettalk;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tbruyelle.rxpermissions.RxPermissions;

import java.lang.reflect.Method;

import rx.functions.Action1;

public class DeviceActivity extends AppCompatActivity {
    private TextView tvIMEIInfo;
    private TextView tvModified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        this.tvIMEIInfo = (TextView) findViewById(R.id.tv_imei_info);
        this.tvModified = (TextView) findViewById(R.id.tv_modified);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        RxPermissions permissions = new RxPermissions(this);
        permissions.request(Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // On a denial the callback does nothing, so both views keep their layout
                        // text.
                        if (aBoolean) {
                            tvIMEIInfo.setText(getImei(DeviceActivity.this));
                            tvModified.setText(getModifiedImei(DeviceActivity.this));
                        }
                    }
                });
    }


    public static String getImei(Context context) {
        //实例化TelephonyManager对象
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        //获取IMEI号
        String imei = telephonyManager.getDeviceId();
        //在次做个验证，也不是什么时候都能获取到的啊
        if (TextUtils.isEmpty(imei)) {
            // When getDeviceId yields null or an empty string, ANDROID_ID from secure settings is
            // returned instead, so the result need not be an IMEI.
            imei = android.provider.Settings.Secure.getString(context.getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }
        return imei;
    }

    public static String getModifiedImei(Context context) {
        String d = null;
        String imei1 = null;
        String imei2 = null;

        //实例化TelephonyManager对象
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class<?> tmClass = telephonyManager.getClass();
            // getDeclaredMethod searches only the runtime class itself, not its superclasses, so
            // an absent method throws NoSuchMethodException into the catch below.
            Method getDeid = tmClass.getDeclaredMethod("getImei");
            d = (String) getDeid.invoke(telephonyManager);

            Method getImei = tmClass.getDeclaredMethod("getImei", int.class);
            // Indices 0 and 1 are the slot arguments passed to getImei(int); a null result is
            // written as the text "null" by the concatenation below.
            imei1 = (String) getImei.invoke(telephonyManager, 0);
            imei2 = (String) getImei.invoke(telephonyManager, 1);
        } catch (Throwable e) {
            e.printStackTrace();
            // Any failure discards values already read and returns an empty string, so the view
            // shows nothing.
            return "";
        }
        // Builds three labelled lines, e.g. "default: A\nimei1: A\nimei2: B\n", each ending in a
        // newline.
        return "default: " + d + "\nimei1: " + imei1 + "\nimei2: " + imei2 + "\n";
    }
}
