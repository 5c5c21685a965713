package com.lorsalia.sdk.ui;

import com.lorsalia.sdk.net.model.SealAuthResponse;

import java.io.Serializable;

/**
 * 用印时所需的一些信息
 */
public class QYSUsingInfo implements Serializable {
    /**
     * 业务流水号
     */
    private String mBusinessId;
    /**
     * 设备唯一标识
     */
    private String mDeviceNo;
    /**
     * 账号
     */
    private String mAccount;
    /**
     * 蓝牙名称 QYK_1234
     */
    private String mBluetoothNo;
    /**
     * 印章编号
     */
    private String mSealId;
    /**
     * 鉴权成功后的authId
     */
    private String mAuthId;
    /**
     * 标识是否已使用成功
     */
    private boolean hasUsing;
    /**
     * 是否监听到了设备连接的回调
     */
    private boolean hasConnected;

    /**
     * 页面是否真正onPause的标识
     */
    private boolean isRealOnPause = true;
    /**
     * 鉴权返回的数据
     */
    private SealAuthResponse response;
    /**
     * 设备剩余用印次数
     */
    private int mLeftCount;
    /**
     * 退出界面的一些提示
     */
    private String mExitTipsDefine;
    /**
     * 页面是否已录制标识
     */
    private boolean hasRecord;
    /**
     * 拍照快门延迟时长
     */
    private long mCameraShutterDownDelay;
    /**
     * 相机自动关闭界面延迟时长
     */
    private long mCameraCloseDelay;

    /**
     * 业务流水号
     * @return 业务流水号
     */
    public String getBusinessId() {
        return mBusinessId;
    }

    /**
     * 设置业务流水号
     * @param businessId 业务流水号
     */
    public void setBusinessId(String businessId) {
        mBusinessId = businessId;
    }

    /**
     * 设备唯一标识
     * @return 设备唯一标识
     */
    public String getDeviceNo() {
        return mDeviceNo;
    }

    /**
     * 设置设备唯一标识
     * @param deviceNo 设备唯一标识
     */
    public void setDeviceNo(String deviceNo) {
        mDeviceNo = deviceNo;
    }

    /**
     * 账号
     * @return 账号
     */
    public String getAccount() {
        return mAccount;
    }

    /**
     * 设置账号
     * @param account 账号
     */
    public void setAccount(String account) {
        mAccount = account;
    }

    /**
     * 蓝牙名称 QYK_1234
     * @return 蓝牙名称
     */
    public String getBluetoothNo() {
        return mBluetoothNo;
    }

    /**
     * 设置蓝牙名称
     * @param bluetoothNo 蓝牙名称
     */
    public void setBluetoothNo(String bluetoothNo) {
        mBluetoothNo = bluetoothNo;
    }

    /**
     * 印章ID
     * @return 印章ID
     */
    public String getSealId() {
        return mSealId;
    }

    /**
     * 设置印章ID
     * @param sealId 印章ID
     */
    public void setSealId(String sealId) {
        mSealId = sealId;
    }

    /**
     * 退出界面的一些提示
     * @return 退出界面的内容提示
     */
    public String getExitTipsDefine() {
        return mExitTipsDefine;
    }

    /**
     * 设置退出界面的内容提示
     * @param exitTipsDefine 退出界面的内容提示
     */
    public void setExitTipsDefine(String exitTipsDefine) {
        mExitTipsDefine = exitTipsDefine;
    }

    /**
     * 设备剩余用印次数
     * @return 设备剩余用印次数
     */
    public int getLeftCount() {
        // QYSSealModel treats zero or below as no uses left when it chooses buttons.
        return mLeftCount;
    }

    /**
     * 设置设备剩余用印次数
     * @param leftCount 设备剩余用印次数
     */
    public void setLeftCount(int leftCount) {
        mLeftCount = leftCount;
    }

    /**
     * 获取总用印次数
     * @return 设备总用印次数
     */
    public int getTotalCount() {
        // This needs response to be set. Calling it before QYSSealModel.setupData throws a
        // NullPointerException.
        return response.getAuth().getCount();
    }

    /**
     * 是否监听到了设备连接的回调
     * @return true：已连接，false：未连接
     */
    public boolean isHasConnected() {
        return hasConnected;
    }

    /**
     * 设置是否监听到了设备连接的回调
     * @param hasConnected true：已连接，false：未连接
     */
    public void setHasConnected(boolean hasConnected) {
        this.hasConnected = hasConnected;
    }

    /**
     * 是否已使用成功
     * @return true：已成功， false：未成功
     */
    public boolean isHasUsing() {
        // QYSSealModel.uploadBlueDisconnectExp reads this to decide whether to report a Bluetooth
        // disconnect.
        return hasUsing;
    }

    /**
     * 设置已使用成功的标识
     * @param hasUsing 已使用成功的标识
     */
    public void setHasUsing(boolean hasUsing) {
        this.hasUsing = hasUsing;
    }

    /**
     * 获取鉴权成功后的authId
     * @return 鉴权成功后的authId
     */
    public String getAuthId() {
        return mAuthId;
    }

    /**
     * 设置鉴权成功后的authId
     * @param authId 鉴权成功后的authId
     */
    public void setAuthId(String authId) {
        mAuthId = authId;
    }

    /**
     * 获取鉴权返回的数据
     * @return 鉴权返回的数据
     */
    public SealAuthResponse getResponse() {
        return response;
    }

    /**
     * 设置鉴权返回的数据
     * @param response 鉴权返回的数据
     */
    public void setResponse(SealAuthResponse response) {
        this.response = response;
    }

    /**
     * 获取拍照快门延迟时长
     * @return 拍照快门延迟时长 单位毫秒
     */
    public long getCameraShutterDownDelay() {
        // This is 0 until set. QYSSealModel always sets it, using 500 ms when no extra is
        // supplied.
        return mCameraShutterDownDelay;
    }

    /**
     * 设置拍照快门延迟时长
     * @param cameraShutterDownDelay 拍照快门延迟时长 单位毫秒
     */
    public void setCameraShutterDownDelay(long cameraShutterDownDelay) {
        mCameraShutterDownDelay = cameraShutterDownDelay;
    }


    /**
     * 获取页面是否真正onPause的标识
     * @return true：真正的onPause false：标识不进行真onPause操作
     */
    public boolean isRealOnPause() {
        // This starts as true. A false value marks a pause that should not be handled as a real
        // one.
        return isRealOnPause;
    }

    /**
     * 设置页面是否真正onPause的标识，默认为true
     * @param realOnPause true：真正的onPause false：标识不进行真onPause操作
     */
    public void setRealOnPause(boolean realOnPause) {
        isRealOnPause = realOnPause;
    }

    /**
     * 是否已录制
     * @return true: 已录制，false：未录制
     */
    public boolean isHasRecord() {
        return hasRecord;
    }

    /**
     * 设置已录制标识
     * @param hasRecord true: 已录制，false：未录制
     */
    public void setHasRecord(boolean hasRecord) {
        this.hasRecord = hasRecord;
    }

    /**
     * 是否需要显示录音按钮
     * @return true: 需要显示录音按钮，false：不需要显示录音按钮
     */
    public boolean showRecordBtn() {
        // Visibility follows the connection callback only. It does not depend on hasRecord.
        return hasConnected;
    }

    public String getSealAppendId() {
        // Like getTotalCount, this requires the response and its auth to be set.
        return getResponse().getAuth().getSealAppendId();
    }

    /**
     * 获取相机自动关闭界面延迟时长
     * @return 相机自动关闭界面延迟时长 单位毫秒
     */
    public long getCameraCloseDelay() {
        // QYSSealModel sets this to 1500 plus the shutter delay when it is constructed. Changing
        // the shutter delay later does not update this value.
        return mCameraCloseDelay;
    }

    /**
     * 设置相机自动关闭界面延迟时长
     * @param cameraCloseDelay 单位毫秒
     */
    public void setCameraCloseDelay(long cameraCloseDelay) {
        mCameraCloseDelay = cameraCloseDelay;
    }
}
