/*
 * Holds the state behind the seal-using screen. The constructor copies launch extras from the
 * Intent into a QYSUsingInfo. setupData must then be called with the authorization response before
 * any method that reads getResponse(), because those methods dereference it directly. The current
 * QYSDisplayType, set first by setupData and later through setUiDisplayType, decides the left and
 * right button types, the description title and text, the exit tip and whether a Bluetooth
 * disconnect is reported. Watermark, photo, encryption and reshoot flags are all read from the
 * stored response, and the photo upload list is shared by reference through getPhotoLists and
 * scanned by hasPhotoUploading.
 */
package com.lorsalia.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.config.QYSManager;
import com.lorsalia.sdk.net.model.DigitalWatermarkBean;
import com.lorsalia.sdk.net.model.PhotoShutterType;
import com.lorsalia.sdk.net.model.QYSBtnType;
import com.lorsalia.sdk.net.model.QYSDisplayType;
import com.lorsalia.sdk.net.model.SealAuthResponse;
import com.lorsalia.sdk.net.model.TakePhotoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 印章用印界面viewmodel
 */
public class QYSSealModel {

    /**
     * 上传照片信息
     */
    private List<QYSPhotoUploadBean> mPhotoLists;
    /**
     * 是否待审核
     */
    private boolean isWaittingAudit;
    /**
     * UI展示的类型
     */
    private QYSDisplayType uiDisplayType;

    /**
     * 左侧按钮
     */
    private QYSBtnType mLeftBtn;

    /**
     * 右侧按钮
     */
    private QYSBtnType mRightBtn;

    /**
     * 用印和纠偏成功后直接拍照的间隔
     */
    private static final long CAMERA_SHUTTER_DOWN_DELAY = 500;
    /**
     * 自动关闭相机时间
     */
    private static final long CAMERA_CLOSE_DELAY = 1500;

    /**
     * APP授权的相机的自动关闭时间
     */
    private long mCameraCloseDelay = CAMERA_CLOSE_DELAY;

    /**
     * 监视印照所需
     */
    private String mMonitorId;
    /** 监控用印标识 */
    private boolean monitorSealUse;

    /**
     * ZGJ印章license
     */
    public static final String ZGJ_LICENSE = "YOUR_ZGJ_LICENSE";

    /**
     * 用印所需的一些信息
     */
    private QYSUsingInfo mUsingInfo;

    /**
     * 是否为V5设备
     */
    private boolean isDeviceV5;

    /**
     * 当前相机快门类型
     */
    private PhotoShutterType mCurrentPhotoShutterType;

    /**
     * Starting state before authorization: waiting for audit, DEFAULT display, both buttons NULL
     * and shutter type SEAL_USED_CALLBACK.
     */
    public QYSSealModel(Intent data) {
        mPhotoLists = new ArrayList<>();
        isWaittingAudit = true;
        uiDisplayType = QYSDisplayType.DEFAULT;
        mLeftBtn = QYSBtnType.NULL;
        mRightBtn = QYSBtnType.NULL;
        mCurrentPhotoShutterType = PhotoShutterType.SEAL_USED_CALLBACK;
        mUsingInfo = new QYSUsingInfo();
        //传入必要数据
        mUsingInfo.setBusinessId(data.getStringExtra("businessId"));
        mUsingInfo.setDeviceNo(data.getStringExtra("deviceNo"));
        mUsingInfo.setAccount(data.getStringExtra("account"));
        mUsingInfo.setSealId(data.getStringExtra("sealId"));
        mUsingInfo.setExitTipsDefine(data.getStringExtra("exit_tip"));
        // If the caller leaves out "shutter_delay", the 500 ms default applies.
        mUsingInfo.setCameraShutterDownDelay(data.getLongExtra("shutter_delay", CAMERA_SHUTTER_DOWN_DELAY));
        //计算相机自动关闭时间
        mCameraCloseDelay = CAMERA_CLOSE_DELAY + mUsingInfo.getCameraShutterDownDelay();
        // The close delay is 1500 ms plus the shutter delay, so the default shutter delay gives
        // 2000 ms and a passed delay of 800 gives 2300 ms. It is stored both in the field and in
        // the using info, so code that reads QYSUsingInfo sees the same value.
        mUsingInfo.setCameraCloseDelay(mCameraCloseDelay);
    }

    /**
     * 记录鉴权回来的数据
     */
    public void setupData(SealAuthResponse response) {
        // The whole response is stored first because most query methods below read it back through
        // mUsingInfo.getResponse(). The response, its auth and its seal must be non-null here.
        mUsingInfo.setResponse(response);
        mUsingInfo.setAuthId(response.getAuth().getId());
        mUsingInfo.setBluetoothNo(response.getSeal().getBluetooth());
        // This count drives the button choices in getLeftType, getRightType and
        // showZhanginLeftCompleteBtn.
        mUsingInfo.setLeftCount(response.getAuth().getLeftCount());
        //缓存用印类型 true为带拍照的监控用印 false为不带拍照的直接用印
        monitorSealUse = response.getAuth().isMonitorSealUse();

        // Monitor mode starts on the MONITOR_PHOTO screen; plain mode starts on DEFAULT.
        if (!monitorSealUse) {
            uiDisplayType = QYSDisplayType.DEFAULT;
        } else {
            uiDisplayType = QYSDisplayType.MONITOR_PHOTO;
        }
    }

    /**
     * 检查照片数据集合，看是否还有正在上传的照片
     *
     * @return true：有在上传
     */
    public boolean hasPhotoUploading() {
        // Stops at the first UPLOADING entry; an empty list gives false.
        for (QYSPhotoUploadBean bean : mPhotoLists) {
            if (bean.getStatus() == QYSUploadStatus.UPLOADING) {
                return true;
            }
        }
        return false;
    }


    public QYSUsingInfo getUsingInfo() {
        return mUsingInfo;
    }

    public List<QYSPhotoUploadBean> getPhotoLists() {
        return mPhotoLists;
    }

    public boolean isMonitorSealUse() {
        return monitorSealUse;
    }

    /**
     * 是不是在印章使用之前就需要获取水印
     *
     * @return true，则调用数字水印的获取流程，false则不需要主动获取水印信息
     */
    public boolean needWaterMarkVerifyBeforeSealUsing() {
        // Needs setupData to have run first; a missing watermark block counts as disabled.
        DigitalWatermarkBean digitalWatermarkBean = mUsingInfo.getResponse().getDigitalWatermark();
        return (digitalWatermarkBean != null && digitalWatermarkBean.isEnable());
    }

    /**
     * 是否每次用印都需要校验数字水印
     * @return true：每次都需要校验，false：一次有效，不需要校验
     */
    public boolean isWaterMarkVerifyEachUsing() {
        DigitalWatermarkBean digitalWatermarkBean = mUsingInfo.getResponse().getDigitalWatermark();
        // Because && short-circuits, the first call guarantees that digitalWatermarkBean is
        // non-null before getWay is read.
        return needWaterMarkVerifyBeforeSealUsing() && "VALID_EACH".equals(digitalWatermarkBean.getWay());
    }


    /**
     * 当前用印设备是否为ZHANGIN类型设备
     *
     * @return true：ZHANGIN设备
     */
    public boolean isDeviceZGJ() {
        // Exact, case-sensitive match; a null device type gives false.
        return "ZHANGIN".equals(mUsingInfo.getResponse().getSeal().getDeviceType());
    }

    /**
     * 是否禁用相机拍照
     *
     * @return true：相机拍照被禁用
     */
    public boolean isForbidCameraPhoto() {
        // 受后台设置是否需要拍照和APP是否禁用拍照影响
        return !mUsingInfo.getResponse().getAuth().isPhoto() || !allowLocalTokenPhoto();
    }

    /**
     * 鉴权信息中的APP是否允许拍照，未下发拍照配置时默认允许
     *
     * @return true：允许本地拍照
     */
    private boolean allowLocalTokenPhoto() {
        TakePhotoConfig takePhotoConfig = mUsingInfo.getResponse().getTakePhotoConfig();
        return takePhotoConfig == null || takePhotoConfig.enableApp;
    }

    /**
     * 是否启用群杰V5设备提供的拍照功能
     *
     * @return true：支持群杰V5拍照，默认不支持群杰V5拍照。
     */
    public boolean isQunJieV5Photo() {
        TakePhotoConfig takePhotoConfig = mUsingInfo.getResponse().getTakePhotoConfig();
        // The default is the opposite of allowLocalTokenPhoto: with no config, V5 photo is off.
        return (takePhotoConfig != null && takePhotoConfig.enableYinbao);
    }

    /**
     * 是否是加密用印
     *
     * @return true: 加密用印 false: 非加密用印
     */
    public boolean isEncryptSealUsingPhoto() {
        return mUsingInfo.getResponse().getAuth().isEncrypto();
    }

    /**
     * 是否可以继续补拍照片
     *
     * @return true: 是, false: 否
     */
    public boolean canContinueUploadImage() {
        return mUsingInfo.getResponse().getAuth().isCanReshootImage();
    }

    /**
     * 左侧按钮类型
     */
    public QYSBtnType getLeftType() {
        // The button is recomputed from the current state on every call and kept in mLeftBtn. ZGJ
        // devices ignore the display type. For example, a non-ZGJ device in MONITOR_SEAL_USED gets
        // NULL with a count of 0 and COMPLETE_SEAL with a count of 2.
        boolean hasLeft = mUsingInfo.getLeftCount() > 0;
        if (isDeviceZGJ()) {
            mLeftBtn = hasLeft ? (QYSBtnType.ZGJ_USING_ACROSS) : (QYSBtnType.NULL);
        } else {
            switch (uiDisplayType) {
                case DEFAULT:
                    mLeftBtn = hasLeft ? QYSBtnType.EXIT : QYSBtnType.NULL ;
                    break;
                case MONITOR_SEAL_USING:
                    mLeftBtn = QYSBtnType.NULL;
                    break;
                case MONITOR_SEAL_USED:
                    // 剩余次数 > 0 左边按钮显示完成，否则为空
                    mLeftBtn = hasLeft ? QYSBtnType.COMPLETE_SEAL : QYSBtnType.NULL;
                    break;
                case MONITOR_PHOTO:
                case MONITOR_REPHOTO:
                    mLeftBtn = QYSBtnType.NULL;
                    break;
                case MONITOR_PHOTOED:
                    mLeftBtn = QYSBtnType.REPHOTO;
                    break;
                case MONITORING:
                    mLeftBtn = QYSBtnType.NULL;
                    break;
                // A display type not listed above leaves mLeftBtn at whatever the previous call
                // set.
                default:
            }
            // 是否可以继续补拍照片
            if (canContinueUploadImage() &&
                (uiDisplayType == QYSDisplayType.DEFAULT || uiDisplayType == QYSDisplayType.MONITOR_SEAL_USING)) {
                // This override runs after the switch, so it wins over it. For example, DEFAULT
                // with a count of 0 would give NULL but becomes COMPLETE_SEAL when reshooting is
                // allowed.
                mLeftBtn = QYSBtnType.COMPLETE_SEAL;
            }
        }

        return mLeftBtn;
    }

    /**
     * 右侧按钮类型
     */
    public QYSBtnType getRightType() {
        // Follows the same pattern as getLeftType. On ZGJ devices a count of 3 gives ZGJ_USING and
        // a count of 0 gives COMPLETE_SEAL.
        boolean hasLeft = mUsingInfo.getLeftCount() > 0;

        if (isDeviceZGJ()) {
            // 剩余次数 > 0 右边按钮显示用印，反之显示完成
            mRightBtn = hasLeft ? (QYSBtnType.ZGJ_USING) : (QYSBtnType.COMPLETE_SEAL);
        } else {
            switch (uiDisplayType) {
                case DEFAULT:
                case MONITOR_SEAL_USING:
                    mRightBtn = QYSBtnType.COMPLETE_SEAL;
                    break;
                case MONITOR_SEAL_USED:
                    // 剩余次数 > 0 右边按钮显示再次用印，否则为完成
                    mRightBtn = hasLeft ? QYSBtnType.SEAL_AGAIN : QYSBtnType.COMPLETE_SEAL;
                    break;
                case MONITOR_PHOTOED:
                    mRightBtn = QYSBtnType.SEND_MONITOT;
                    break;
                case MONITOR_PHOTO:
                    mRightBtn = QYSBtnType.PHOTO;
                    break;
                case MONITORING:
                    mRightBtn = QYSBtnType.NULL;
                    break;
                case MONITOR_REPHOTO:
                    mRightBtn = QYSBtnType.REAPPLY_SEAL;
                    break;
                // A display type not listed above leaves mRightBtn at its previous value.
                default:
            }
            // 是否可以继续补拍照片
            if (canContinueUploadImage() &&
                (uiDisplayType == QYSDisplayType.DEFAULT || uiDisplayType == QYSDisplayType.MONITOR_SEAL_USING)) {
                // Pairs with the left override: in DEFAULT or MONITOR_SEAL_USING with reshooting
                // allowed, the left button is COMPLETE_SEAL and the right is RESHOOT_PHOTO.
                mRightBtn = QYSBtnType.RESHOOT_PHOTO;
            }
        }

        return mRightBtn;
    }


    /**
     * ZHANGIN设备剩余次数大于0显示完成按钮
     *
     * @return true:印章剩余次数>0 且为ZHANGIN设备
     */
    public boolean showZhanginLeftCompleteBtn() {
        // Uses the same condition that puts ZGJ_USING_ACROSS on the left button.
        return isDeviceZGJ() && mUsingInfo.getLeftCount() > 0;
    }


    public boolean isWaittingAudit() {
        return isWaittingAudit;
    }

    public QYSDisplayType getUiDisplayType() {
        return uiDisplayType;
    }

    public void setUiDisplayType(QYSDisplayType uiDisplayType) {
        this.uiDisplayType = uiDisplayType;
    }

    /**
     * 按当前UI展示类型返回描述标题
     */
    public String getDescTitle() {
        // DEFAULT and MONITOR_SEAL_USED keep this default title, while any type not listed, such
        // as MONITORING, gives an empty string.
        String title = "用印照片";
        switch (uiDisplayType) {
            case DEFAULT:
                break;
            case MONITOR_SEAL_USING:
                title = "请按压印章用印";
                break;
            case MONITOR_SEAL_USED:
                break;
            case MONITOR_PHOTOED:
            case MONITOR_REPHOTO:
            case MONITOR_PHOTO:
                title = "申请用印";
                break;
            default:
                title = "";
        }
        return title;
    }

    /**
     * 按当前UI展示类型返回描述内容
     */
    public String getDescContent () {
        // MONITOR_SEAL_USING and MONITOR_SEAL_USED share one text; MONITORING and other unlisted
        // types return an empty string.
        String content = "";
        switch (uiDisplayType) {
            case DEFAULT:
                content = "请把镜头对准您用印的区域";
                break;
            case MONITOR_SEAL_USING:
                content = "审批已通过，请将镜头对准章桶并按压印章用印，请勿移动文件和章桶位置，否则章桶将自动锁定";
                break;
            case MONITOR_SEAL_USED:
                content = "审批已通过，请将镜头对准章桶并按压印章用印，请勿移动文件和章桶位置，否则章桶将自动锁定";
                break;
            case MONITOR_PHOTOED:
                content = "章桶和文件不可移动位置，否则章桶将自动锁定，申请授权失败";
                break;
            case MONITOR_REPHOTO:
            case MONITOR_PHOTO:
                content = "请将章桶放置在文件需要盖章的位置，确保文件内容完整被拍摄，正对文件进行拍照";
                break;
            default:
                content = "";
        }
        return content;
    }


    /**
     * 缓存监控用印ID
     *
     * @param auditMonitorId 监控用印ID
     */
    public void cacheAuditMonitorId(String auditMonitorId) {
        mMonitorId = auditMonitorId;
    }

    /**
     * 获取缓存的监控用印ID，非监控用印时返回空串
     *
     * @return 监控用印ID
     */
    public String getAuditMonitorId() {
        // Outside monitor mode this returns an empty string even if an ID was cached.
        return monitorSealUse ? mMonitorId : "";
    }

    /**
     * 是否需要上传蓝牙异常
     *
     * @return true-上报，false-不上报
     */
    public boolean uploadBlueDisconnectExp() {
        boolean used = mUsingInfo.isHasUsing();
        // Reports only in monitor mode, and then only when the seal has been used or the screen is
        // in one of these three states. For example, monitor mode on MONITOR_PHOTO with nothing
        // used yet gives false.
        boolean usingPhoto = uiDisplayType == QYSDisplayType.MONITOR_SEAL_USING
                || uiDisplayType == QYSDisplayType.MONITORING
                || uiDisplayType == QYSDisplayType.MONITOR_REPHOTO;
        return (used || usingPhoto) && isMonitorSealUse();
    }

    /**
     * 获取退出提示信息
     */
    public String getExitTipMessage (Context context) {
        String tip;
        // The base tip is the expiry reminder from QYSManager when that is non-empty, otherwise
        // the string resource.
        if (TextUtils.isEmpty(QYSManager.getsExpiredRemindTime())) {
            tip = context.getString(R.string.qys_seal_dialog_seal_complete_subtitle_this);
        } else {
            tip = QYSManager.getsExpiredRemindTime();
        }

        // In monitor mode, the MONITOR_SEAL_USING and MONITORING states replace the base tip;
        // every other state keeps it.
        if (monitorSealUse) {
            if (uiDisplayType == QYSDisplayType.MONITOR_SEAL_USING) {
                tip = context.getString(R.string.qys_seal_dialog_seal_complete_subtitle_monitor_using);
            } else if (uiDisplayType == QYSDisplayType.MONITORING) {
                tip = context.getString(R.string.qys_seal_dialog_seal_complete_subtitle_monitoring);
            }
        }

        return tip;
    }

    public PhotoShutterType getCurrentPhotoShutterType() {
        return mCurrentPhotoShutterType;
    }

    public void setCurrentPhotoShutterType(PhotoShutterType currentPhotoShutterType) {
        mCurrentPhotoShutterType = currentPhotoShutterType;
    }

    public void setDeviceV5(boolean deviceV5) {
        isDeviceV5 = deviceV5;
    }
}
