/*
 * Runs one seal-usage screen. It connects to the seal device, either by Bluetooth scan through
 * LorsaLiaConnecter or, for ZGJ devices, through QYSZhanginUtil orders. It then fetches the usage
 * authorization from the server and reacts to device events such as a counted stamp, low battery,
 * disconnect, gyroscope or long press by updating the view and reporting to the server. After each
 * stamp it uploads the photo taken. The view is the activity given to the constructor, and all
 * state shared by the callbacks lives in QYSSealModel and its QYSUsingInfo. The usual path is
 * startConnectClick, then startDeviceConnecttion, then onChannelAttached and getUsageCount. After
 * that, onReceiveLeftCount leads to sealUsageCallback and an automatic photo, which goes through
 * dealWithPhotoComplete, photoUpload and uploadImage. Most network subscriptions are collected in
 * a CompositeDisposable that onDestroy clears.
 */
package com.lorsalia.sdk.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.config.QYSManager;
import com.lorsalia.sdk.net.QYSRouter;
import com.lorsalia.sdk.net.model.BatteryType;
import com.lorsalia.sdk.net.model.PhotoShutterType;
import com.lorsalia.sdk.net.model.QYSAuditInfo;
import com.lorsalia.sdk.net.model.QYSBtnType;
import com.lorsalia.sdk.net.model.QYSDisplayType;
import com.lorsalia.sdk.net.model.QysExpType;
import com.lorsalia.sdk.net.model.QysSealRecordUrl;
import com.lorsalia.sdk.net.model.SealAuthResponse;
import com.lorsalia.sdk.net.model.WaterMarkStatus;
import com.lorsalia.sdk.net.model.ZGJBaseBean;
import com.lorsalia.sdk.net.model.ZhanginOrderType;
import com.lorsalia.sdk.net.retrofit.QYSRetrofitRouter;
import com.lorsalia.sdk.net.retrofit.constant.Body;
import com.lorsalia.sdk.net.retrofit.util.ConsumerWrapper;
import com.lorsalia.sdk.net.retrofit.util.ProgressRequestBody;
import com.lorsalia.sdk.ui.zhangin.QYSZhanginUtil;
import com.lorsalia.sdk.util.LorsaLiaConnecter;
import com.lorsalia.sdk.util.QYSGpsUtil;
import com.lorsalia.sdk.util.QYSPermissionsChecker;
import com.lorsalia.sdk.util.QYSPrefUtil;
import com.lorsalia.sdk.util.camera.QYSCameraInterface;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Presenter half of QYSSealContract. One instance serves one screen and owns the model built from
 * the launching Intent.
 */
public class QYSSealPresenter implements QYSSealContract.Presenter {
    /**
     * Collects most request subscriptions so onDestroy can dispose them all with a single clear().
     */
    private CompositeDisposable mCompositeDisposable;
    private Context mContext;
    private QYSSealContract.View mView;

    /**
     * One-shot guard: once a low-battery event has been handled, later ones are ignored for the
     * life of this presenter; nothing in the shown code resets it.
     */
    private boolean hasHandleBatteryLow = false;
    /**
     * One-shot guard for a Bluetooth disconnect. Once set, it also makes a later onChannelAttached
     * return early, so a dropped device cannot be re-armed by a late attach.
     */
    private boolean hasHandleBluetoothError = false;
    /**
     * Shared instance obtained through getInstance(context), so other screens may hold the same
     * controller.
     */
    private LorsaLiaConnecter mBluetoothController;
    private QYSPermissionsChecker mPermissionsChecker;
    /**
     * Holds QYSUsingInfo (counts, ids, flags), the current display type, the current photo shutter
     * type and the list of uploaded photos.
     */
    private QYSSealModel model;
    //当前图片上传路径
    private String tempUploadImagePath;

    //网络监听处理
    private boolean currNetworkStatus = true;


    //质感机命令--连接
    public static final int ZGJ_ORDER_CONNECT = 1;
    //质感机命令--读取电量
    public static final int ZGJ_ORDER_READPOWER = 2;
    //质感机命令--用印
    public static final int ZGJ_ORDER_SEAL_USE = 3;


    /**
     * Pending one-second timer started on network loss. It is disposed when a new loss arrives and
     * in onDestroy.
     */
    private Disposable mDisconnectedDisposable;


    /**
     * The same activity serves as both Context and View. setPresenter runs last so the view
     * receives a fully built presenter. initBLE is called here and again in startConnectClick,
     * where its return value decides whether Bluetooth is supported.
     */
    public QYSSealPresenter(LorsaLiaActivity mContext, Intent intent) {
        this.mContext = mContext;
        this.mView = mContext;
        this.model = new QYSSealModel(intent);

        mCompositeDisposable = new CompositeDisposable();

        mBluetoothController = LorsaLiaConnecter.getInstance(mContext);
        mBluetoothController.initBLE();

        mPermissionsChecker = new QYSPermissionsChecker(mContext);

        mView.setPresenter(this);

    }

    /**
     * Unregisters any earlier callback before scanning so that events from an earlier scan do not
     * reach two listeners. Every callback below reads and writes the shared model. Exceptions
     * thrown by startScanBLE are printed and not passed on.
     */
    private void startConnectWithCallback() {
        final QYSUsingInfo info = model.getUsingInfo();
        mBluetoothController.unRegistCallBack();
        // The connecting dialog shows the Bluetooth number and is dismissed in onDevicesConnect.
        mView.showConnectingDialog(model.getUsingInfo().getBluetoothNo());
        try {
            mBluetoothController.startScanBLE(info.getBluetoothNo(), new LorsaLiaConnecter.OnDevicesCallback() {
                @Override
                public void onDevicesNotFind() {
                    mView.showConnectFaildPage();
                }

                @Override
                public void onDevicesConnect() {
                    // hasConnected is read later by getUsageCount's failure handling and by
                    // dealWithBackPressed to choose between an error page and a toast, or between
                    // an exit dialog and finishing.
                    info.setHasConnected(true);
                    mView.dismissConnectDialog();
                }

                @Override
                public void onDevicesDisConnect() {
                    // Handles only the first disconnect. It locks the device, then shows a prompt
                    // whose second argument tells whether the seal was already used. A
                    // BLUETOOTH_DISCONN exception is reported only when the model asks for it;
                    // sendSealMoveExp shows no dialog for that type, because this prompt already
                    // covers it.
                    if (hasHandleBluetoothError) return;
                    hasHandleBluetoothError = true;
                    deviceLockWithConfig();
                    mView.commonPromptDialog(mContext.getString(R.string.intelligent_usage_bluetooth_error), model.getUsingInfo().isHasUsing(), false);
                    if(model.uploadBlueDisconnectExp()){
                        sendSealMoveExp(QysExpType.BLUETOOTH_DISCONN);
                    }
                }

                @Override
                public void onChannelAttached() {
                    // Ignores an attach that arrives after a disconnect was handled.
                    if (hasHandleBluetoothError) return;
                    if (model.isQunJieV5Photo()) {
                        enableQunJieV5Photo();
                    }

                    // Copies the V5 flag into the model before the view is notified, so
                    // onChannelAttached(model) sees the current device version.
                    model.setDeviceV5(mBluetoothController.isDeviceV5);
                    mView.onChannelAttached(model);
                    // For non-monitor seals, the device is armed here. Either watermark
                    // verification comes first, which sets the shutter type so the next photo goes
                    // to uploadWaterMarkVerify, or the left count is written to the device at
                    // once. Monitor seals are armed later, in monitorSucccess.
                    if (!model.isMonitorSealUse()) {
                        if (model.needWaterMarkVerifyBeforeSealUsing()) {
                            mView.setWatermarkStatus(WaterMarkStatus.start);
                            model.setCurrentPhotoShutterType(PhotoShutterType.WATER_MARK_VERIFY);
                        } else {
                            deviceLeftCountSet();
                        }
                    }
                    // Runs on every channel attach, so reconnects refresh the authorization data
                    // too.
                    getUsageCount();
                }

                @Override
                public void onReceiveBatteryLow() {
                    // Reacts only to the first low-battery event: lock, then prompt.
                    if (hasHandleBatteryLow) return;
                    hasHandleBatteryLow = true;
                    deviceLockWithConfig();
                    mView.commonPromptDialog(mContext.getString(R.string.intelligent_usage_battery_error), model.getUsingInfo().isHasUsing(), false);
                }

                @Override
                public void onReceiveLeftCount(int leftCount) {
                    // The leftCount sent by the device is not used. The local count is decremented
                    // and clamped at zero, so 3 becomes 2 while 0 stays 0. The new value is what
                    // sealUsageCallback reports.
                    QYSUsingInfo usingInfo = model.getUsingInfo();

                    usingInfo.setHasUsing(true);
                    int nextLeftCount = 0;
                    if (usingInfo.getLeftCount() > 0) {
                        nextLeftCount = usingInfo.getLeftCount() - 1;
                    }
                    usingInfo.setLeftCount(nextLeftCount);
                    mView.displayLeftCount(nextLeftCount, model.getUsingInfo().getTotalCount());
                    sealUsageCallback();
                    // Monitor seals and seals that check a watermark on every use are locked after
                    // each stamp. The next stamp then needs a new monitor approval or a new
                    // watermark check.
                    if (model.isMonitorSealUse() || model.isWaterMarkVerifyEachUsing())
                        deviceLock();

                    mView.sendGetSealAuthBroadcast(usingInfo.getAuthId());
                    mView.displayUIController(model);
                    // The automatic photo is tagged SEAL_USED_CALLBACK, so dealWithPhotoComplete
                    // routes it to photoUpload after the configured shutter delay.
                    if (!model.isForbidCameraPhoto()) {
                        mView.autoTakePicturesCallback(PhotoShutterType.SEAL_USED_CALLBACK, model.getUsingInfo().getCameraShutterDownDelay());
                    }
                }

                @Override
                public void onBatteryPower(int batteryPower, BatteryType type) {
                    mView.setBatteryPower(batteryPower, type);
                }

                @Override
                public void onLongPress() {
                    // Reports the long press to the server, closes the camera preview and shows
                    // the long-press dialog.
                    sendSealLongPress();
                    mView.exitCameraPreview();
                    mView.showLongPressDialog();
                }

                @Override
                public void onReceiveGyroscope() {
                    // A reported gyroscope movement becomes a SEAL_MOVE exception.
                    sendSealMoveExp(QysExpType.SEAL_MOVE);
                }

                @Override
                public void onUnReceiveGyroscope() {
                    // A missing gyroscope report becomes a TIME_OUT_USE exception.
                    sendSealMoveExp(QysExpType.TIME_OUT_USE);
                }

                @Override
                public boolean isPhotoAuditWithDeviceMove() {
                    // True only for a monitor seal whose UI is in the MONITOR_PHOTOED or
                    // MONITORING state.
                    return model.isMonitorSealUse() && (model.getUiDisplayType() == QYSDisplayType.MONITOR_PHOTOED || model.getUiDisplayType() == QYSDisplayType.MONITORING);
                }

                @Override
                public void showQunJieV5NetConfigDialog(boolean netWorKAvailable) {
                    // Acts only when the device reports no network. The no-network flag is always
                    // shown, but the config dialog opens only if the seal allows network
                    // configuration.
                    boolean allowConfigNet = model.getUsingInfo().getResponse().getSeal().isAllowConfigNetwork();
                    if (!netWorKAvailable) {
                        mView.setQunJNoNetFlagStatus(true);
                        if (allowConfigNet) {
                            mView.showQunJieV5NetConfigDialog();
                        }
                    }
                }

                @Override
                public void onReceiveQunJWifiSetCallBack(int method) {
                    mView.onReceiveQunJWifiSetCallBack(method);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //获取印章使用次数信息
    @Override
    public void getUsageCount() {
        // Fetches the usage authorization for this business, device, account and seal. On success
        // the model is rebuilt from the response, the view is refreshed, and then the monitor
        // detail and validity refresh run; both return at once for non-monitor seals. If the
        // request fails before any connection, the disabled-usage page is shown; after a
        // connection, a server error is shown as a toast and a thrown error shows nothing.
        mView.showDialog();
        final QYSUsingInfo usingInfo = model.getUsingInfo();
        Disposable disposable = QYSRouter.getInstance().getSealUseAuth(usingInfo.getBusinessId(), usingInfo.getDeviceNo(), usingInfo.getAccount(), usingInfo.getSealId())
                .subscribe(new ConsumerWrapper<Body<SealAuthResponse>>() {
                    @Override
                    public void onSuccess(Body<SealAuthResponse> response) {
                        mView.hideDialog();
                        model.setupData(response.getResult());
                        mView.injectDataToUI(model);
                        mView.displayUIController(model);
                        getMonitorDetail();
                        refreshValid();
                    }

                    @Override
                    public void onFailure(int errcord, String errmsg) {
                        mView.hideDialog();
                        if (!model.getUsingInfo().isHasConnected()) {
                            mView.showDisableSealUsage();
                        } else {
                            mView.toast(errmsg);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.hideDialog();
                        if (!model.getUsingInfo().isHasConnected()) {
                            mView.showDisableSealUsage();
                        }
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    //获取布控使用记录列表
    private void getMonitorDetail() {
        // Only monitor seals have audit records. The view is told whether at least one record
        // exists, where null and an empty list both count as none. Errors are ignored.
        if (!model.isMonitorSealUse()) return;

        QYSUsingInfo usingInfo = model.getUsingInfo();
        QYSRouter.getInstance().getMonitorDetail(usingInfo.getBusinessId(), usingInfo.getSealId(), usingInfo.getSealAppendId())
                .subscribe(new ConsumerWrapper<Body<ArrayList<QYSAuditInfo>>>() {
                    @Override
                    public void onSuccess(Body<ArrayList<QYSAuditInfo>> response) {
                        ArrayList<QYSAuditInfo> listAuditInfo = response.getResult();
                        boolean hasGetMonitorRecords = listAuditInfo != null && !listAuditInfo.isEmpty();
                        mView.showAuditRecord(hasGetMonitorRecords);
                    }

                    @Override
                    public void onFailure(int errcord, String errmsg) {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }


    //印章使用接口：将使用中的印章信息回传
    @Override
    public void sealUsageCallback() {
        // Reports the stamp with the auth id and the already-decremented left count. On success
        // the seal id is broadcast; errors are shown as toasts.
        mView.showDialog();
        final QYSUsingInfo info = model.getUsingInfo();
        Disposable disposable = QYSRouter.getInstance().sendSealUseLog(info.getAuthId(), info.getLeftCount())
                .subscribe(new ConsumerWrapper<Body>() {
                    @Override
                    public void onSuccess(Body response) {
                        mView.hideDialog();
                        mView.sealUsedBroadcast(info.getSealId());
                    }

                    @Override
                    public void onFailure(int errcord, String errmsg) {
                        mView.hideDialog();
                        mView.toast(errmsg);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.hideDialog();
                        mView.toast(throwable.getMessage());
                    }
                });
        mCompositeDisposable.add(disposable);
    }


    //印章使用接口：刷新有效期
    public void refreshValid() {
        // Extends the validity of monitor seals only. All results are ignored. It is called after
        // each usage fetch and on back press.
        if (!model.isMonitorSealUse()) return;

        QYSUsingInfo usingInfo = model.getUsingInfo();
        QYSRouter.getInstance().refreshValid(usingInfo.getBusinessId(), usingInfo.getSealId(), usingInfo.getSealAppendId())
                .subscribe(new ConsumerWrapper<Body>() {
                    @Override
                    public void onSuccess(Body response) {
                    }

                    @Override
                    public void onFailure(int errcord, String errmsg) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    //图片上传
    @Override
    public void uploadImage(final QYSPhotoUploadBean bean) {
        // When encryption is on, the path reaches uploadSealUsingImage through an observable
        // subscribed on the io scheduler and observed on the main thread. It is first stored as
        // the bean's encrypted path, because uploadSealUsingImage reads that field in this mode.
        if (model.isEncryptSealUsingPhoto()) {
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> e) throws Exception {
                    String filePath = bean.getFilePath();
                    e.onNext(filePath);
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            bean.setEncrptFilePath(s);
                            uploadSealUsingImage(bean);
                        }
                    });
        } else {
            uploadSealUsingImage(bean);
        }
    }

    //用印上传图片
    private void uploadSealUsingImage(final QYSPhotoUploadBean bean) {
        // The file chosen must match the field set in uploadImage: the encrypted path when
        // encryption is on, the plain path otherwise.
        File file = new File(model.isEncryptSealUsingPhoto() ? bean.getEncrptFilePath() : bean.getFilePath());
        ProgressRequestBody requestBody = new ProgressRequestBody(file, "image/*", new ProgressRequestBody.UploadCallbacks() {
            @Override
            public void onProgressUpdate(int percentage) {
                // Refreshes the view only at multiples of 15 (0, 15, 30 and so on up to 90). 100
                // is not a multiple, so the final 100 is set in onSuccess.
                if (percentage % 15 == 0) {
                    bean.setStatus(QYSUploadStatus.UPLOADING);
                    bean.setUploadProgress(percentage);
                    mView.updateDisplayPhoto();
                }
            }
        });
        // monitorId is the id cached by monitorSucccess. encrypt is sent as the text "true" or
        // "false".
        Map<String, String> map = new HashMap<>();//请求参数
        map.put("sealAuthId", model.getUsingInfo().getAuthId());
        map.put("monitorId", model.getAuditMonitorId());
        map.put("encrypt", String.valueOf(model.isEncryptSealUsingPhoto()));

        //补拍
        boolean isReShoot = model.getCurrentPhotoShutterType() == PhotoShutterType.SEAL_RESHOOT_ULOAD && model.canContinueUploadImage();
        // A reshoot is tagged only when the current shutter type is SEAL_RESHOOT_ULOAD and the
        // model still allows uploads. The same flag is passed to the router.
        if (isReShoot)
            map.put("type", "RESHOOT");

        Disposable disposable = QYSRouter.getInstance().sendSealPhotoBack(map, isReShoot, file, requestBody)
                .subscribe(new ConsumerWrapper<Body>() {
                    @Override
                    public void onSuccess(Body response) {
                        bean.setStatus(QYSUploadStatus.SUCCESS);
                        bean.setUploadProgress(100);
                        mView.updateDisplayPhoto();

                        // After a successful upload, while uses remain, per-use watermark mode
                        // re-arms verification so the next photo is checked before the next stamp.
                        if (model.isWaterMarkVerifyEachUsing() && model.getUsingInfo().getLeftCount() > 0) {
                            model.setCurrentPhotoShutterType(PhotoShutterType.WATER_MARK_VERIFY);
                            mView.setWatermarkStatus(WaterMarkStatus.start);
                        }
                    }

                    @Override
                    public void onFailure(int errcord, String errmsg) {
                        // Server errors and thrown errors both mark the photo as failed.
                        uploadFaild(bean);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        uploadFaild(bean);
                    }
                });
        mCompositeDisposable.add(disposable);
    }


    //完成印章使用
    @Override
    public void completeSealUsage() {
        // Tells the server the usage is complete and finishes the screen only on success. Any
        // error is shown as a toast and the screen stays open.
        mView.showDialog();
        QYSUsingInfo usingInfo = model.getUsingInfo();
        Disposable disposable = QYSRouter.getInstance().sendSealComplete(usingInfo.getBusinessId(), usingInfo.getAuthId())
                .subscribe(new ConsumerWrapper<Body>() {
                    @Override
                    public void onSuccess(Body response) {
                        mView.hideDialog();
                        mView.finishSealUsage();
                    }

                    @Override
                    public void onFailure(int errcord, String errmsg) {
                        mView.hideDialog();
                        mView.toast(errmsg);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.hideDialog();
                        mView.toast(throwable.getMessage());
                    }
                });
        mCompositeDisposable.add(disposable);
    }


    //印章长按：上报给服务器
    @Override
    public void sendSealLongPress() {
        // Reports a long press to the server; every outcome is ignored.
        Disposable disposable = QYSRouter.getInstance().sendSealLongPress(model.getUsingInfo().getAuthId())
                .subscribe(new ConsumerWrapper<Body>() {
                    @Override
                    public void onSuccess(Body response) {
                    }

                    @Override
                    public void onFailure(int errcord, String errmsg) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
        mCompositeDisposable.add(disposable);
    }


    //印章异常上报
    @Override
    public void sendSealMoveExp(final QysExpType expType) {
        QYSUsingInfo usingInfo = model.getUsingInfo();
        // Sends the exception type by its enum name. The dialog is shown whether the request
        // succeeds, fails or throws, except for BLUETOOTH_DISCONN. SEAL_MOVE gets the movement
        // text and any other type gets the timeout text.
        Disposable disposable = QYSRouter.getInstance().sendSealMoveExp(usingInfo.getBusinessId(), usingInfo.getSealId(), expType.name(), usingInfo.getSealAppendId())
                .subscribe(new ConsumerWrapper<Body>() {
                    @Override
                    public void onSuccess(Body response) {
                        if(expType == QysExpType.BLUETOOTH_DISCONN){
                            return;
                        }
                        String message = expType == QysExpType.SEAL_MOVE
                                ? mContext.getString(R.string.qys_seal_exp_move)
                                : mContext.getString(R.string.qys_seal_exp_timeout);
                        mView.showSealExpDialog(message);
                    }

                    @Override
                    public void onFailure(int errcord, String errmsg) {
                        if(expType == QysExpType.BLUETOOTH_DISCONN){
                            return;
                        }
                        String message = expType == QysExpType.SEAL_MOVE
                                ? mContext.getString(R.string.qys_seal_exp_move)
                                : mContext.getString(R.string.qys_seal_exp_timeout);
                        mView.showSealExpDialog(message);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if(expType == QysExpType.BLUETOOTH_DISCONN){
                            return;
                        }
                        String message = expType == QysExpType.SEAL_MOVE
                                ? mContext.getString(R.string.qys_seal_exp_move)
                                : mContext.getString(R.string.qys_seal_exp_timeout);
                        mView.showSealExpDialog(message);
                    }
                });
        mCompositeDisposable.add(disposable);
    }


    //权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 comes from startConnectClick. Only the first denied permission produces a dialog,
        // because the loop breaks after it. A denied permission not listed in the switch gives
        // empty dialog text. When everything is granted, the connection starts.
        if (requestCode == 1 && grantResults != null && grantResults.length > 0) {
            //发现没有授权的权限
            if (!mPermissionsChecker.hasAllPermissionsGranted(grantResults)) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        String content = "";
                        switch (permissions[i]) {
                            case Manifest.permission.ACCESS_COARSE_LOCATION:
                            case Manifest.permission.ACCESS_FINE_LOCATION:
                                content = mContext.getString(R.string.qys_bluetooth_permission_location);
                                break;
                            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            case Manifest.permission.READ_EXTERNAL_STORAGE:
                                content = mContext.getString(R.string.qys_bluetooth_permission_write);
                                break;
                            case Manifest.permission.CAMERA:
                                content = mContext.getString(R.string.qys_bluetooth_permission_camera);
                                break;
                        }
                        mView.showPermissionSettingDialog(content);
                        break;
                    }
                }
            } else {
                //都同意了，执行之前的命令
                startDeviceConnecttion();
            }
        }

        // Code 2 is the RECORD_AUDIO request from ZGJ_USING_ACROSS. When it is granted, the same
        // button action runs again.
        if (requestCode == 2 && grantResults != null && grantResults.length > 0) {
            //发现没有授权的权限
            if (!mPermissionsChecker.hasAllPermissionsGranted(grantResults)) {
                mView.showPermissionSettingDialog(mContext.getString(R.string.qys_bluetooth_permission_write));
            } else {
                dealWithBtnClick(QYSBtnType.ZGJ_USING_ACROSS);
            }
        }
    }

    /**
     * Checks run in order: Bluetooth support, Bluetooth on, GPS on, then permissions. The first
     * check that fails shows its dialog and stops there. The camera permission is included unless
     * camera photos are forbidden.
     */
    @Override
    public void startConnectClick() {
        //判断是否支持蓝牙
        if (!mBluetoothController.initBLE())
            mView.commonPromptDialog(mContext.getString(R.string.qys_bluetooch_device_unsurported), false, false);
        else if (!mBluetoothController.isBleOpen())
            mView.showBluetoothOpenDialog();
        else if (!QYSGpsUtil.isGpsOpen(mContext))
            mView.showOpenGpsDialog();
        else if (mPermissionsChecker.checkLacksPermissions(!model.isForbidCameraPhoto())) {
            // On SDK 23 and above, realOnPause is cleared before the system permission dialog
            // appears, and the result returns through onRequestPermissionsResult with code 1.
            // Below 23, only storage and then location are checked.
            if (mPermissionsChecker.isSdkTarget23()) {
                //6.0以上需要动态申请权限
                model.getUsingInfo().setRealOnPause(false);
                ActivityCompat.requestPermissions((Activity) mContext, mPermissionsChecker.getRequestpermission(!model.isForbidCameraPhoto()), 1);
            } else {
                //设置低于6.0以下的权限提示
                if (!mPermissionsChecker.permissionCheckWriteStorageBelow23())
                    mView.showPermissionSettingDialog(mContext.getString(R.string.qys_bluetooth_permission_write));
                else if (!mPermissionsChecker.permissionCheckLocationeBelow23())
                    mView.showPermissionSettingDialog(mContext.getString(R.string.qys_bluetooth_permission_location));
            }
        } else {
            //都同意了，执行之前的命令
            startDeviceConnecttion();
        }
    }

    /**
     * ZGJ devices connect with a CONNECT order. On success they follow the BLE attach path: mark
     * connected, notify the view, fetch usage, broadcast the auth id, then read the battery. All
     * other devices use the BLE scan.
     */
    private void startDeviceConnecttion() {
        //判断是否是进行质感机的连接
        if (model.isDeviceZGJ()) {
            mView.showConnectingDialog(model.getUsingInfo().getBluetoothNo());
            QYSZhanginUtil.sendZhanginOrder(new QYSZhanginUtil.ZhanginObserver() {
                @Override
                public void onSuccess(ZGJBaseBean result) {
                    model.getUsingInfo().setHasConnected(true);
                    mView.dismissConnectDialog();
                    mView.onChannelAttached(model);
                    getUsageCount();
                    mView.sendGetSealAuthBroadcast(model.getUsingInfo().getAuthId());
                    readZhanginPower();
                }

                @Override
                public void onFaild(ZGJBaseBean error) {
                    mView.showConnectFaildPage();
                }
            }, ZhanginOrderType.CONNECT, model.getUsingInfo().getBluetoothNo());
        } else {
            startConnectWithCallback();
        }
    }

    //质感机电量获取
    private void readZhanginPower() {
        // Strips both a backslash-percent and a plain percent sign before parsing, so "85%"
        // becomes 85 shown as a percentage. Content that cannot be parsed is ignored and the
        // battery display stays unchanged.
        QYSZhanginUtil.sendZhanginOrder(new QYSZhanginUtil.ZhanginObserver() {
            @Override
            public void onSuccess(ZGJBaseBean result) {
                try {
                    String percent = result.getContent().replace("\\%", "").replace("%", "");
                    mView.setBatteryPower(Integer.parseInt(percent), BatteryType.PERCENT);
                } catch (Exception e) {
                }
            }
        }, ZhanginOrderType.READ_POWER);
    }

    @Override
    public void dealWithBtnType(boolean isLeftButtonClick) {
        // Maps the left or right button to the action type the model currently assigns to it.
        QYSBtnType type = isLeftButtonClick ? model.getLeftType() : model.getRightType();
        dealWithBtnClick(type);
    }

    /**
     * Performs the action for a button type. ZGJ_USING uses mode 1 and ZGJ_USING_ACROSS uses mode
     * 2. Each opens the guide dialog unless the matching preference says to skip it.
     */
    public void dealWithBtnClick(QYSBtnType type) {
        QYSUsingInfo usingInfo = model.getUsingInfo();
        switch (type) {
            case ZGJ_USING:
                if (QYSPrefUtil.isIgnoreZhanginNoticeNormal(mContext)) {
                    mView.jumpToZhanginUseActivity(1, model.getUsingInfo());
                } else {
                    mView.showZhanginGuildDialog(1, model.getUsingInfo());
                }
                break;
            case ZGJ_USING_ACROSS:
                // Across mode needs RECORD_AUDIO. When it is missing on SDK 23 and above, the
                // request with code 2 later calls back into this method.
                if (mPermissionsChecker.checkPermission(Manifest.permission.RECORD_AUDIO)) {
                    if (QYSPrefUtil.isIgnoreZhanginNoticeAcross(mContext)) {
                        mView.jumpToZhanginUseActivity(2, model.getUsingInfo());
                    } else {
                        mView.showZhanginGuildDialog(2, model.getUsingInfo());
                    }
                } else {
                    if (mPermissionsChecker.isSdkTarget23()) {
                        ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.RECORD_AUDIO}, 2);
                    } else {
                        mView.showPermissionSettingDialog(mContext.getString(R.string.qys_bluetooth_permission_write));
                    }
                }
                break;
            case REPHOTO:
                // Sets the shutter type to AUDIT_MONITOR so the next photo is handled as a monitor
                // photo, and stops the preview after the shutter so the shot stays on screen.
                model.setCurrentPhotoShutterType(PhotoShutterType.AUDIT_MONITOR);
                QYSCameraInterface.getInstance().setContiunePreviewAfterShutter(false);
                QYSCameraInterface.getInstance().cameraPreview();
                model.setUiDisplayType(QYSDisplayType.MONITOR_PHOTO);
                mView.displayUIController(model);
                break;
            case SEND_MONITOT:
                // Uploads the path saved by dealWithPhotoComplete and switches to MONITORING at
                // once. uploadMonitorAuditPhoto sets the same state again on success.
                uploadMonitorAuditPhoto(tempUploadImagePath);
                model.setUiDisplayType(QYSDisplayType.MONITORING);
                mView.displayUIController(model);
                mView.waittingPcMonitor();
                break;
            case RESHOOT_PHOTO:
                // A reshoot photo is taken after a 500 ms delay and uploaded as
                // SEAL_RESHOOT_ULOAD.
                mView.autoTakePicturesCallback(PhotoShutterType.SEAL_RESHOOT_ULOAD, 500);
                break;
            case SEAL_AGAIN:
            case REAPPLY_SEAL:
                model.setUiDisplayType(QYSDisplayType.MONITOR_PHOTO);
                mView.displayUIController(model);
                break;
            case COMPLETE_SEAL:
            case ZGJ_COMPLETE:
                // Once the seal has been used, completion waits for uploads and delayed shots. If
                // the left count is then 0, it completes without asking. Otherwise a confirm
                // dialog is shown; for example, an unused seal with 0 uses left still gets the
                // dialog.
                if (usingInfo.isHasUsing()) {
                    if (model.hasPhotoUploading() || mView.hasShutterPhotoDelay()) {
                        mView.toast(mContext.getString(R.string.qys_bluetooch_waiting_upload));
                        return;
                    }
                    if (usingInfo.getLeftCount() == 0) {
                        completeSealUsage();
                        return;
                    }
                }
                mView.showConfirmCompleteSealDialog();
                break;
            case EXIT:
            case COMPLETE:
                // Pending uploads block exit only after a use. With 0 uses left the screen
                // finishes without any server call; otherwise the model's exit message is shown.
                if (usingInfo.isHasUsing() && (model.hasPhotoUploading() || mView.hasShutterPhotoDelay())) {
                    mView.toast(mContext.getString(R.string.qys_bluetooch_waiting_upload));
                    return;
                }
                if (usingInfo.getLeftCount() == 0) {
                    mView.finishSealUsage();
                    return;
                }
                String message = model.getExitTipMessage(mContext);
                mView.showExitDialog(message);
                break;
            case PHOTO:
                // A monitor photo is taken immediately, with no delay.
                mView.autoTakePicturesCallback(PhotoShutterType.AUDIT_MONITOR, 0);
                break;
        }
    }

    @Override
    public void stopConnecting() {
        // Locks the device first, then unregisters the callback, so the lock is sent while the
        // controller is still set up.
        deviceLockWithConfig();
        if (mBluetoothController != null) mBluetoothController.unRegistCallBack();
    }

    @Override
    public void dealWithPhotoComplete(String filePath) {
        // Routes a finished photo by the current shutter type. Stamp and reshoot photos are
        // uploaded, monitor photos are held for sending, and watermark photos are verified. Any
        // other type is ignored.
        switch (model.getCurrentPhotoShutterType()) {
            case SEAL_RESHOOT_ULOAD:
            case SEAL_USED_CALLBACK:
                /**
                 * 用印完成自动拍照，需要上传到服务器
                 * */
                photoUpload(filePath);
                break;
            case AUDIT_MONITOR:
                /**布控印章布控拍照*/
                deviceGyroscopeOpen();
                tempUploadImagePath = filePath;
                model.setUiDisplayType(QYSDisplayType.MONITOR_PHOTOED);
                mView.displayUIController(model);
                break;
            case WATER_MARK_VERIFY:
                /**水印校验*/
                uploadWaterMarkVerify(filePath);
                break;
        }
    }

    /**
     * 水印校验
     */
    @Override
    public void uploadWaterMarkVerify(String filePath) {
        // A true result keeps the preview running after each shutter, writes the left count to the
        // device and clears the watermark status. A false result or any error restarts the preview
        // and sets the status back to start, so the user must photograph again before stamping.
        mView.showDialog();
        QYSRouter.getInstance().uploadWatermarkPhotoVerify(filePath)
                .subscribe(new ConsumerWrapper<Body<Boolean>>() {
                    @Override
                    public void onSuccess(Body<Boolean> response) {
                        if (response.getResult()) {
                            QYSCameraInterface.getInstance().setContiunePreviewAfterShutter(true);
                            QYSCameraInterface.getInstance().cameraPreview();
                            deviceLeftCountSet();
                            mView.hideDialog();
                            mView.toast(mContext.getString(R.string.watermark_verify_success));
                            mView.setWatermarkStatus(WaterMarkStatus.none);
                        } else {
                            QYSCameraInterface.getInstance().cameraPreview();
                            mView.hideDialog();
                            mView.toast(mContext.getString(R.string.watermark_verify_faild) + response.getResult());
                            mView.setWatermarkStatus(WaterMarkStatus.start);
                        }
                    }

                    @Override
                    public void onFailure(int errcord, String errmsg) {
                        QYSCameraInterface.getInstance().cameraPreview();
                        mView.hideDialog();
                        mView.toast(mContext.getString(R.string.watermark_verify_faild));
                        mView.setWatermarkStatus(WaterMarkStatus.start);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        QYSCameraInterface.getInstance().cameraPreview();
                        mView.hideDialog();
                        mView.toast(mContext.getString(R.string.watermark_verify_faild));
                        mView.setWatermarkStatus(WaterMarkStatus.start);
                    }
                });
    }


    /**布控印章使用*/
    private void uploadMonitorAuditPhoto(String filePath) {
        // Submits the monitor photo. On success the UI waits for approval on the PC side. On
        // failure it turns off the gyroscope monitoring started in dealWithPhotoComplete.
        QYSUsingInfo usingInfo = model.getUsingInfo();
        mView.showDialog();
        QYSRetrofitRouter.getInstance().submitMonitorAudit(usingInfo.getBusinessId(), usingInfo.getSealId(), filePath, usingInfo.getSealAppendId())
                .subscribe(new ConsumerWrapper<Body>() {
                    @Override
                    public void onSuccess(Body response) {
                        mView.hideDialog();
                        model.setUiDisplayType(QYSDisplayType.MONITORING);
                        mView.displayUIController(model);
                        mView.waittingPcMonitor();
                    }

                    @Override
                    public void onFailure(int errcord, String errmsg) {
                        mView.hideDialog();
                        mView.toast(errmsg);
                        deviceGyroscopeClose();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.hideDialog();
                        mView.toast(throwable.getMessage());
                        deviceGyroscopeClose();
                    }
                });
    }

    //用印完成后照片上传处理
    private void photoUpload(String filePath) {
        // Files that are missing, are not regular files, or are empty are skipped. The bean is
        // added as UPLOADING at 0% before the upload starts so the view shows it right away.
        final File file = new File(filePath);
        if (!file.exists() || !file.isFile() || file.length() == 0) return;

        QYSPhotoUploadBean bean = new QYSPhotoUploadBean();
        bean.setFilePath(filePath);
        bean.setStatus(QYSUploadStatus.UPLOADING);
        bean.setUploadProgress(0);
        model.getPhotoLists().add(bean);
        mView.updateDisplayPhoto();
        //开始上传
        uploadImage(bean);
    }

    //上传失败处理
    private void uploadFaild(QYSPhotoUploadBean bean) {
        // Marks the photo failed at 0%. Only when QYSManager has a unique id is the photo copied
        // to local storage, keyed by business id as contract id, auth id and the original file
        // path.
        bean.setStatus(QYSUploadStatus.FAILD);
        bean.setUploadProgress(0);
        mView.updateDisplayPhoto();
        if (QYSManager.getUniqueId() != null) {
            //设置其他相关数据
            QYSPassbackBean mPassbackBean = new QYSPassbackBean();
            mPassbackBean.setContractId(model.getUsingInfo().getBusinessId());
            mPassbackBean.setAuthId(model.getUsingInfo().getAuthId());
            mPassbackBean.setFilePath(bean.getFilePath());
            //复制到本地缓存
            QYSPassBackHelper.getInstance().copyFaildPhotoToLocalExternal(mContext, mPassbackBean);
        }
    }

    @Override
    public void deviceLockWithConfig() {
        // Sends three commands in order: open area, gyroscope off, lock. Disconnect, low battery,
        // network loss and stopConnecting all use this.
        if (mBluetoothController != null) {
            mBluetoothController.deveceAreaOpen();
            mBluetoothController.deviceGyroscopeClose();
            mBluetoothController.lock();
        }
    }

    @Override
    public void deviceLock() {
        // Lock only, with no area or gyroscope command. Used after each stamp and on
        // re-authorization.
        if (mBluetoothController != null) mBluetoothController.lock();
    }

    @Override
    public void deviceDisconnect() {
        // Locks with configuration before dropping the connection.
        deviceLockWithConfig();
        if (mBluetoothController != null) {
            mBluetoothController.disConnect();
        }
    }

    @Override
    public void deviceLeftCountSet() {
        // Writes the current local left count to the device; this is what arms it for the next
        // stamp.
        if (mBluetoothController != null) {
            mBluetoothController.setLeftCount(model.getUsingInfo().getLeftCount());
        }
    }

    @Override
    public void deviceGyroscopeOpen() {
        // Starts gyroscope monitoring on the device when a controller exists.
        if (mBluetoothController != null) {
            mBluetoothController.deviceGyroscopeOpen();
        }
    }

    /**
     * 关闭陀螺仪监测
     */
    public void deviceGyroscopeClose() {
        // Stops gyroscope monitoring. Called when a monitor photo fails to upload or is rejected.
        if (mBluetoothController != null) {
            mBluetoothController.deviceGyroscopeClose();
        }
    }

    public void enableQunJieV5Photo() {
        // Enables V5 photo mode on the device for the current auth id.
        if (mBluetoothController != null) {
            mBluetoothController.enableQunJieV5Photo(model.getUsingInfo().getAuthId());
        }
    }


    @Override
    public void onDestroy() {
        // Stops the device first, then disposes the collected subscriptions and any pending
        // network-loss timer.
        stopConnecting();
        if (mCompositeDisposable != null) mCompositeDisposable.clear();
        if (mDisconnectedDisposable != null && !mDisconnectedDisposable.isDisposed()) {
            mDisconnectedDisposable.dispose();
        }
    }

    public boolean isRealOnPause() {
        // realOnPause is stored in the shared QYSUsingInfo, not in the presenter.
        return model.getUsingInfo().isRealOnPause();
    }

    public void setRealOnPause(boolean realOnPause) {
        // startConnectClick also clears this flag before requesting permissions.
        model.getUsingInfo().setRealOnPause(realOnPause);
    }

    @Override
    public void onReceiveNetworkStatusChange(final boolean networkStatus) {
        // Only real changes are handled. On loss, any earlier timer is cancelled and the device is
        // locked at once, then again after 1000 ms along with a prompt. Regaining the network only
        // records the new status.
        if (currNetworkStatus != networkStatus) {
            currNetworkStatus = networkStatus;
            if (!networkStatus) {
                if (mDisconnectedDisposable != null && !mDisconnectedDisposable.isDisposed()) {
                    mDisconnectedDisposable.dispose();
                }

                deviceLockWithConfig();
                mDisconnectedDisposable = Observable.timer(1000L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                deviceLockWithConfig();
                                mView.commonPromptDialog(mContext.getString(R.string.intelligent_usage_network_error), model.getUsingInfo().isHasUsing(), false);
                            }
                        });
            }
        }
    }


    @Override
    public void dealWithBackPressed() {
        // Refreshes validity first; this applies to monitor seals only. A pending upload shows a
        // dialog with the left count. A connected seal with uses left shows the exit message.
        // Anything else finishes the screen.
        refreshValid();
        int leftcount = model.getUsingInfo().getLeftCount();

        if (model.hasPhotoUploading() || mView.hasShutterPhotoDelay()) {
            mView.showOnBackpressDialog(leftcount);
        } else if (model.getUsingInfo().isHasConnected() && leftcount > 0) {
            String message = model.getExitTipMessage(mContext);
            mView.showExitDialog(message);
        } else {
            mView.finishSealUsage();
        }
    }

    @Override
    public void monitorSucccess(String monitorId) {
        // The cached id is sent as monitorId with later photo uploads. Watermark verification runs
        // when the model requires it and either each use is verified or the seal is still unused.
        // For example, the first approval of an unused seal triggers verification, while later
        // approvals without per-use mode write the count directly.
        model.cacheAuditMonitorId(monitorId);
        model.setUiDisplayType(QYSDisplayType.MONITOR_SEAL_USING);
        mView.displayUIController(model);

        boolean photoWaterMarkVerifyConfig = model.isWaterMarkVerifyEachUsing() || !model.getUsingInfo().isHasUsing();
        if (model.needWaterMarkVerifyBeforeSealUsing() && photoWaterMarkVerifyConfig) {
            mView.setWatermarkStatus(WaterMarkStatus.start);
            model.setCurrentPhotoShutterType(PhotoShutterType.WATER_MARK_VERIFY);
        } else {
            deviceLeftCountSet();
        }
    }

    @Override
    public void monitorFailer() {
        // A rejected monitor request turns off the gyroscope and shows the re-photo state.
        deviceGyroscopeClose();
        model.setUiDisplayType(QYSDisplayType.MONITOR_REPHOTO);
        mView.displayUIController(model);
    }

    public void querySealUseRecordUrl() {
        // Fetches the usage-record address and opens it in the view; errors are shown as toasts.
        QYSUsingInfo usingInfo = model.getUsingInfo();
        QYSRetrofitRouter.getInstance().getUsesealrecordurl(usingInfo.getBusinessId(), usingInfo.getSealId(), usingInfo.getSealAppendId())
                .subscribe(new ConsumerWrapper<Body<QysSealRecordUrl>>() {
                    @Override
                    public void onSuccess(Body<QysSealRecordUrl> response) {
                        mView.jumpToRecordWebview(response.getResult());
                    }

                    @Override
                    public void onFailure(int errcord, String errmsg) {
                        mView.toast(errmsg);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.toast(throwable.getMessage());
                    }
                });
    }

    //外部状态更改
    public void sealUseShutter(PhotoShutterType type) {
        // Sets the shutter type from outside. Monitor seals also switch to the MONITOR_SEAL_USED
        // display.
        model.setCurrentPhotoShutterType(type);
        if (model.isMonitorSealUse()) {
            model.setUiDisplayType(QYSDisplayType.MONITOR_SEAL_USED);
            mView.displayUIController(model);
        }
    }

    //印章使用异常时重新授权
    public void sealExpWithReauth() {
        // Locks the device and returns to the monitor photo step, so a new approval is needed
        // before stamping.
        deviceLock();
        model.setUiDisplayType(QYSDisplayType.MONITOR_PHOTO);
        mView.displayUIController(model);
    }

    //质感机跳回印章使用时，更新照片和次数
    public void updateZhanginSealUseData(ArrayList<QYSPhotoUploadBean> finishPhotoData, QYSUsingInfo finishUsingInfo) {
        // Appends the photos returned from the ZGJ screen and shows the last one, so
        // finishPhotoData must not be empty. The left count is taken from the returned info.
        model.getPhotoLists().addAll(finishPhotoData);
        mView.updateDisplayPhoto();
        mView.updateZhanginDisplayPhoto(finishPhotoData.get(finishPhotoData.size() - 1));
        model.getUsingInfo().setLeftCount(finishUsingInfo.getLeftCount());
        mView.injectDataToUI(model);
        mView.displayUIController(model);
    }

    @Override
    public void sendQunJNetConfigOrder(String ssid, String password) {
        // Passes the network name and password to the controller with no checks.
        mBluetoothController.sendQunJNetConfigOrder(ssid, password);
    }


    /**
     * @return 如果数据还在上传中，不让退出，点击退出
     */
    public boolean checkSealUsingUploadStatus() {
        // Returns true and shows a toast only when the seal has been used and a photo is still
        // uploading or a delayed shot is pending.
        if ((model.getUsingInfo().isHasUsing() && (model.hasPhotoUploading() || mView.hasShutterPhotoDelay()))) {
            mView.toast(mContext.getString(R.string.qys_bluetooch_waiting_upload));
            return true;
        }

        return false;
    }

    public void onPhotoUploadViewItemClick(int position, QYSPhotoUploadBean item, List<QYSPhotoUploadBean> listPhotos) {
        // ZGJ screens show the tapped photo in their single view; other screens open the preview
        // at its position.
        if (model.isDeviceZGJ()) {
            mView.updateZhanginDisplayPhoto(item);
        } else {
            mView.previewPhoto(position, listPhotos);
        }
    }

    public void qunjieNoNetFlagClick() {
        // Shows the config dialog only when the seal allows network configuration; otherwise shows
        // the notice that configuration is disabled.
        if (!model.getUsingInfo().getResponse().getSeal().isAllowConfigNetwork()) {
            mView.showQunJieOssDisableConfgiNetDialog();
        } else {
            mView.showQunJieV5NetConfigDialog();
        }
    }
}
