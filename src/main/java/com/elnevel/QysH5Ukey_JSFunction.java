/*
 * Bridges a web page's JavaScript to a Bluetooth signing key, exposed on the registered WebView as
 * the object named android. Each JS-callable method parses a JSON argument holding funcId and
 * args, asks ElneVelManager or the scanner to do the work, and builds a JSON reply with
 * H5ParamsUtils from the callback. Replies are posted to the main thread and delivered by calling
 * window.jsBridge.callBacks[funcId] in whichever of the two WebView kinds is held. One shared
 * instance holds the Activity and at most one WebView, both set by a register call and cleared by
 * unRegistJSFunction.
 */
package com.elnevel;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.lorsalia.sdk.ui.QYSH5Seal_JSFunction;
import com.elnevel.bean.ArgsBean;
import com.elnevel.bean.JsParamsBean;
import com.elnevel.impl.QysCertInfoGetListener;
import com.elnevel.impl.QysConnectListener;
import com.elnevel.impl.QysReadSealListener;
import com.elnevel.impl.QysScanResultListener;
import com.elnevel.impl.QysSignResultListener;
import com.elnevel.impl.QysVerifyPinListener;
import com.elnevel.manager.ElneVelManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.SPUtil;
import weaver.fw.com.weaverlibrary.R;

public class QysH5Ukey_JSFunction extends QYSH5Seal_JSFunction {

    /**
     * Single shared bridge; the register methods add this same object to the WebView as its JS
     * interface.
     */
    private static QysH5Ukey_JSFunction instance;

    private Activity mContext;

    private WebView mWebview;

    /**
     * At most one of mWebview and tbsWebview is set at a time, because each register method nulls
     * the other.
     */
    private com.tencent.smtt.sdk.WebView tbsWebview;

    private QysH5Ukey_JSFunction() {
    }

    public static QysH5Ukey_JSFunction getInstance() {
        if (instance == null) {
            instance = new QysH5Ukey_JSFunction();
        }
        return instance;
    }

    /**
     * 初始化UKey JS 方法
     */
    public void registJSFunction(Activity aty, WebView webview) {
        //隐私弹窗必须展示过后才能执行
        if (!SPUtil.getInstance(aty).getPrivacyAlertDialogHasShow()) {
            return;
        }
        // The other view type is nulled so that androidReturnDataToJS sends replies to this view.
        this.mWebview = webview;
        this.tbsWebview = null;
        this.mContext = aty;
        injectData(aty, mWebview);
        ElneVelManager.getInstance().init(mContext);
        mWebview.addJavascriptInterface(instance, "android");
    }

    /**
     * tbs初始化UKey JS 方法
     */
    public void registTbsJSFunction(Activity aty, com.tencent.smtt.sdk.WebView webview) {
        //隐私弹窗必须展示过后才能执行
        if (!SPUtil.getInstance(aty).getPrivacyAlertDialogHasShow()) {
            return;
        }
        // Same steps as registJSFunction, for the com.tencent.smtt WebView type; the standard
        // WebView is nulled so replies go here.
        this.tbsWebview = webview;
        this.mWebview = null;
        this.mContext = aty;
        injectData(aty, tbsWebview);
        ElneVelManager.getInstance().init(mContext);
        tbsWebview.addJavascriptInterface(instance, "android");
    }

    /**
     * 移除JS 方法
     */
    public void unRegistJSFunction(Context context) {
        try {
            //隐私弹窗必须展示过后才能执行
            if (!SPUtil.getInstance(context).getPrivacyAlertDialogHasShow())
                return;
            ElneVelManager.getInstance().disconnect();
            // The handler is static, so this drops every queued reply and dialog post, which keeps
            // them from running after the views and Activity are cleared below.
            handler.removeCallbacksAndMessages(null);
            if (mWebview != null) {
                mWebview.removeJavascriptInterface("android");
            }
            if (tbsWebview != null) {
                tbsWebview.removeJavascriptInterface("android");
            }
            mWebview = null;
            tbsWebview = null;
            mContext = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Main-looper handler: JavascriptInterface methods run off the UI thread, so replies, toasts
     * and dialogs are posted here.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 获取蓝牙状态
     * 蓝牙不可用 ： code 101
     */
    @JavascriptInterface
    public void elneVelSign_getBluetoothStatus(String params) {
        // The reply is code 0 with bluetoothStatus 1 when a default adapter exists and is enabled;
        // otherwise it is code 101 with bluetoothStatus 0, so a device with no adapter counts as
        // off.
        JsParamsBean jsParamsBean = traslateJsParams(params);
        boolean bluetoothEnable = false;
        BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mAdapter != null && mAdapter.isEnabled()) {
            bluetoothEnable = true;
        } else {
            bluetoothEnable = false;
        }
        String returnParams = H5ParamsUtils.getInstance().addParentParams("code", bluetoothEnable ? "0" : "101")
                .addParams("bluetoothStatus", bluetoothEnable ? "1" : "0").build();
        androidReturnDataToJS(jsParamsBean.getFuncId(), returnParams);
        // The dialog is posted only when Bluetooth is off, after the reply has already been
        // queued.
        if (!bluetoothEnable) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showBlueToothDisableDialog();
                }
            });
        }
    }

    /**
     * 获取sn列表
     * 返回值 : list 设备sn 列表
     */
    @JavascriptInterface
    public void elneVelSign_ukeylist(String params) {
        JsParamsBean jsParamsBean = traslateJsParams(params);

        //检测权限
        List<String> permissionList = new ArrayList<>();
        //加入蓝牙地址权限
        permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        // Android 12 (API 31) and later also need the runtime Bluetooth scan and connect
        // permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionList.add(Manifest.permission.BLUETOOTH_SCAN);
            permissionList.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        String[] permissions = permissionList.toArray(new String[permissionList.size()]);
        boolean grantPermisson = true;
        // At the first missing permission the whole set is requested once with request code 1110
        // and the loop stops; the outcome of the request is not awaited.
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mContext, permissions, 1110);
                grantPermisson = false;
                break;
            }
        }

        // Without permission the page gets an empty list at once instead of a scan result, and the
        // toast is posted to the main thread.
        if (!grantPermisson) {
            //无权限，提示用户
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String message = LanguageUtil.getText(mContext, "unable_relative_perssion");
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                }
            });
            String returnParams = H5ParamsUtils.getInstance().addParams("list", new ArrayList<String>()).build();
            androidReturnDataToJS(jsParamsBean.getFuncId(), returnParams);
            return;
        }

        // The list reply comes only when the scan stops, about eight seconds later, through
        // onScanStop; the listener captures this call's funcId.
        ElneVelBluetoothManager.getInstance(mContext).startScan(new QysScanResultListener() {
            @Override
            public void onScanResult(List<String> list) {
                String returnParams = H5ParamsUtils.getInstance().addParams("list", list).build();
                androidReturnDataToJS(jsParamsBean.getFuncId(), returnParams);
            }
        });
        // Bluetooth state is checked only after the scan has been started, so a disabled adapter
        // still starts the scan and also brings up the dialog.
        boolean bluetoothEnable = false;
        BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mAdapter != null && mAdapter.isEnabled()) {
            bluetoothEnable = true;
        } else {
            bluetoothEnable = false;
        }
        if (!bluetoothEnable) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showBlueToothDisableDialog();
                }
            });
        }
    }

    /**
     * 获取已连接sn
     * 返回值 : sn 已连接设备sn
     * 未连接设备 : code 103
     */
    @JavascriptInterface
    public void elneVelSign_getConnectedDevice(String params) {
        JsParamsBean jsParamsBean = traslateJsParams(params);
        // code is 0 for a non-empty sn and 103 otherwise; sn is added in both cases, so it may be
        // empty or null when nothing is connected.
        String deviceSn = ElneVelManager.getInstance().getConnectDeviceSn();

        String returnParams = H5ParamsUtils.getInstance()
                .addParentParams("code", !TextUtils.isEmpty(deviceSn) ? "0" : "103")
                .addParams("sn", deviceSn)
                .build();
        androidReturnDataToJS(jsParamsBean.getFuncId(), returnParams);
    }

    /**
     * 获取证书信息
     * 返回值 CertType 证书类型
     * StartTime 开始时间
     * EndTime 结束时间
     */
    @JavascriptInterface
    public void elneVelSign_getCertInfo(String params) {
        JsParamsBean jsParamsBean = traslateJsParams(params);

        // Success adds CertType, StartTime and EndTime; failure passes the manager's own code and
        // message through addParentParams.
        ElneVelManager.getInstance().getCertInfo(jsParamsBean.getArgs().getSn(), new QysCertInfoGetListener() {
            @Override
            public void onCertInfoGetSuccess(String CertType, String StartTime, String EndTime) {
                String returnParams = H5ParamsUtils.getInstance()
                        .addParams("CertType", CertType)
                        .addParams("StartTime", StartTime)
                        .addParams("EndTime", EndTime)
                        .build();
                androidReturnDataToJS(jsParamsBean.getFuncId(), returnParams);
            }

            @Override
            public void onCertInfoGetFaild(String code, String message) {
                String returnParams = H5ParamsUtils.getInstance()
                        .addParentParams("code", code)
                        .addParentParams("message", message)
                        .build();
                androidReturnDataToJS(jsParamsBean.getFuncId(), returnParams);

            }
        });
    }

    /**
     * 对sn发起连接
     *
     * connected 0 连接失败
     * connected 1 连接成功
     *
     * 连接失败 ：code 103
     */
    @JavascriptInterface
    public void elneVelSign_connect(String params) {
        JsParamsBean jsParamsBean = traslateJsParams(params);

        // The failure code from the manager is ignored: every failure replies with code 103 and
        // connected 0.
        ElneVelManager.getInstance().startConnect(jsParamsBean.getArgs().getSn(), new QysConnectListener() {
            @Override
            public void onConnected() {

                String returnParams = H5ParamsUtils.getInstance()
                        .addParams("connected", "1")
                        .build();
                androidReturnDataToJS(jsParamsBean.getFuncId(), returnParams);
            }

            @Override
            public void onConnectFaild(String code) {
                String returnParams = H5ParamsUtils.getInstance()
                        .addParentParams("code", "103")
                        .addParams("connected", "0")
                        .build();
                androidReturnDataToJS(jsParamsBean.getFuncId(), returnParams);
            }
        });
    }

    /**
     * 取消连接
     * disconnected 1 取消连接成功
     */
    @JavascriptInterface
    public void elneVelSign_disconnect(String params) {
        // Disconnect is issued before the params are parsed, and the reply always reports
        // disconnected 1, whether or not a device was connected.
        ElneVelManager.getInstance().disconnect();
        JsParamsBean jsParamsBean = traslateJsParams(params);
        String returnParams = H5ParamsUtils.getInstance()
                .addParams("disconnected", "1")
                .build();
        androidReturnDataToJS(jsParamsBean.getFuncId(), returnParams);
    }

    /**
     * 获取印章图片
     */
    @JavascriptInterface
    public void elneVelSign_getStamper(String params) {
        JsParamsBean jsParamsBean = traslateJsParams(params);
        // No sn is passed here. Success sends the seal image as base64 together with its width and
        // height strings.
        ElneVelManager.getInstance().readUkeySeal(new QysReadSealListener() {
            @Override
            public void onReadSuccess(String base64, String width, String height) {
                String returnParams = H5ParamsUtils.getInstance()
                        .addParams("image", base64)
                        .addParams("width", width)
                        .addParams("height", height)
                        .build();
                androidReturnDataToJS(jsParamsBean.getFuncId(), returnParams);
            }

            @Override
            public void onReadFaild(String code, String message) {
                String returnParams = H5ParamsUtils.getInstance()
                        .addParentParams("code", code)
                        .addParentParams("message", message)
                        .build();
                androidReturnDataToJS(jsParamsBean.getFuncId(), returnParams);
            }
        });
    }

    /**
     * ukey 验证密码
     * verifyResult 0 验证失败
     * verifyResult 1 验证成功
     */
    @JavascriptInterface
    public void elneVelSign_verifyPin(String params) {
        JsParamsBean jsParamsBean = traslateJsParams(params);
        // On failure, retryCount comes from the first vararg only when one is given; for example,
        // counts {"2"} adds retryCount 2. With none, the reply holds only code, message and
        // verifyResult 0.
        ElneVelManager.getInstance().verifyPin(jsParamsBean.getArgs().getPin(), new QysVerifyPinListener() {
            @Override
            public void onVerifySuccess() {
                String returnParams = H5ParamsUtils.getInstance()
                        .addParams("verifyResult", "1")
                        .build();
                androidReturnDataToJS(jsParamsBean.getFuncId(), returnParams);
            }

            @Override
            public void onVerifyFaild(String code, String message, String... counts) {
                H5ParamsUtils h5ParamsUtils = H5ParamsUtils.getInstance()
                        .addParentParams("code", code)
                        .addParentParams("message", message)
                        .addParams("verifyResult", "0");
                if (counts != null && counts.length > 0) {
                    h5ParamsUtils.addParams("retryCount", counts[0]);
                }
                String returnParams = h5ParamsUtils.build();
                androidReturnDataToJS(jsParamsBean.getFuncId(), returnParams);
            }
        });
    }

    /**
     * ukey 签名功能
     * digest 摘要（base64）
     * ukeySignData 签名返回值（base64）
     */
    @JavascriptInterface
    public void elneVelSign_signDigest(String params) {
        JsParamsBean jsParamsBean = traslateJsParams(params);
        // The digest and the sha256 flag from args are handed to the manager as the page sent
        // them.
        ElneVelManager.getInstance().signature(jsParamsBean.getArgs().getDigest(),
                jsParamsBean.getArgs().isSHA256(),
                new QysSignResultListener() {
                    @Override
                    public void onSignError(String code, String message, String... counts) {
                        //有重试次数时附带验证结果和重试次数
                        H5ParamsUtils h5ParamsUtils = H5ParamsUtils.getInstance()
                                .addParentParams("code", code)
                                .addParentParams("message", message);
                        // Unlike verifyPin, verifyResult 0 is added only together with a retry
                        // count, so sign errors without counts carry just code and message.
                        if (counts != null && counts.length > 0) {
                            h5ParamsUtils.addParams("verifyResult", "0");
                            h5ParamsUtils.addParams("retryCount", counts[0]);
                        }
                        String returnParams = h5ParamsUtils.build();
                        androidReturnDataToJS(jsParamsBean.getFuncId(), returnParams);
                    }

                    @Override
                    public void onSignResult(String base64) {
                        String returnParams = H5ParamsUtils.getInstance()
                                .addParams("ukeySignData", base64)
                                .build();
                        androidReturnDataToJS(jsParamsBean.getFuncId(), returnParams);
                    }
                });
    }


    /**
     * Only keys that are present are copied, and missing keys leave the bean fields as
     * constructed. A JSON error is logged and the partly filled bean is still returned.
     */
    private JsParamsBean traslateJsParams(String params) {
        JsParamsBean jsParamsBean = new JsParamsBean();
        try {
            JSONObject jsonObject = new JSONObject(params);
            if (jsonObject.has("funcId")) {
                jsParamsBean.setFuncId(jsonObject.getString("funcId"));
            }
            if (jsonObject.has("args")) {
                JSONObject argsJson = jsonObject.getJSONObject("args");
                ArgsBean argsBean = new ArgsBean();
                if (argsJson.has("sn")) {
                    argsBean.setSn(argsJson.getString("sn"));
                }
                if (argsJson.has("digest")) {
                    argsBean.setDigest(argsJson.getString("digest"));
                }
                if (argsJson.has("pin")) {
                    argsBean.setPin(argsJson.getString("pin"));
                }
                if (argsJson.has("sha256")) {
                    // getBoolean accepts true/false or the strings "true"/"false"; any other value
                    // throws and ends parsing at this key.
                    argsBean.setSHA256(argsJson.getBoolean("sha256"));
                }
                jsParamsBean.setArgs(argsBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsParamsBean;
    }

    /**
     * 返回数据给H5，包括成功和失败
     */
    private void androidReturnDataToJS(final String funcId, final String json) {
        // Posted to the main thread because WebView.loadUrl must be called there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // funcId becomes a quoted JS string, so 7 gives callBacks["7"]({...}). json is
                // inserted as is and must already be valid JS. With both views null the reply is
                // dropped.
                String format = String.format("javascript:window.jsBridge.callBacks[%s](" + "%s" + ")", toJsStringLiteral(funcId), json);
                if (mWebview != null) {
                    mWebview.loadUrl(format);
                } else if (tbsWebview != null) {
                    tbsWebview.loadUrl(format);
                }
            }
        });
    }

    /**
     * 将文本转为 JS 字符串字面量（含引号），用于 javascript: URL
     */
    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
    }

    /**
     * 展示蓝牙不可用弹窗
     */
    private void showBlueToothDisableDialog() {
        // Reached only through handler posts on the main thread, and it needs mContext to be set
        // by a register call.
        View disableBlueView = View.inflate(mContext, R.layout.dialog_blue_tips, null);
        AlertDialog.Builder alerBuilder = new AlertDialog.Builder(mContext);
        alerBuilder.setView(disableBlueView);
        AlertDialog alertDialog = alerBuilder.create();
        alertDialog.show();
        // getWindow is read after show(), and the width is fixed at 320dp converted by dp2px, with
        // height wrapping the content.
        Window window = alertDialog.getWindow();
        // 设置指定的宽高
        window.setLayout(dp2px(320), LinearLayout.LayoutParams.WRAP_CONTENT);
        disableBlueView.findViewById(R.id.tv_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        TextView tvTitle = disableBlueView.findViewById(R.id.tv_dialog_title);

        // The title names the app by its label resource; if the package info cannot be read, the
        // layout's own title text stays.
        PackageInfo packageInfo = getPackageInfo(mContext);
        if (packageInfo != null) {
            int labelRes = packageInfo.applicationInfo.labelRes;
            String title = mContext.getResources().getString(labelRes);
            tvTitle.setText(String.format("\"%s\" 想使用蓝牙", title));
        }
    }


    private PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return packageInfo;
    }


    public int dp2px(float dp) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 1.35 is
        // 13.5, plus 0.5 gives 14.0, which casts to 14.
        return (int) (dp * scale + 0.5f);
    }

}
