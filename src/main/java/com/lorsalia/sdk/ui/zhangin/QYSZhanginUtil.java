/*
 * Wraps the TTCBLEManage device singleton. init creates it with a context and installs a listener
 * whose callbacks are all empty, and onDestory tears it down; both swallow exceptions. The public
 * sendZhanginOrder runs the matching device call on the io scheduler and delivers its string reply
 * on the main thread to a ZhanginObserver. The observer parses the reply as JSON into a
 * ZGJBaseBean and routes it to onSuccess or onFaild.
 */
package com.lorsalia.sdk.ui.zhangin;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lorsalia.sdk.net.model.ZGJBaseBean;
import com.lorsalia.sdk.net.model.ZhanginOrderType;
import com.shjysoft.zgj.TTCBLEManage;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class QYSZhanginUtil {

    public static void init(Context context) {
        try {
            TTCBLEManage.getInstance().withContext(context).create();

            TTCBLEManage.getInstance().setInstructionListen(new TTCBLEManage.InstructionListen() {
                @Override
                public void instructionCallBack(String s) {

                }

                @Override
                public void moveRedRange(String s) {

                }

                @Override
                public void bluetoothDisconnect(String s) {

                }

                @Override
                public void bracketCallBack(String s) {

                }
            });
        } catch (Exception e) {
            
        }

    }

    public static final String ZGJ_LICENSE = "YOUR_ZGJ_LICENSE";
    /**
     * 8 * 1000 = 8000, passed as the timeout to connectDevice.
     */
    private static final long TIMEOUT_CONNECT = 8 * 1000;

    /**
     * @param orderType 命令
     * @param ext       扩展
     */
    private static String sendZhanginOrder(ZhanginOrderType orderType, String... ext) {
        // Maps each order type to one blocking device call and returns its raw reply. CONNECT
        // reads the MAC from ext[0] and SEAL_ACROSS parses ext[0] as an int, so those two need at
        // least one ext value.
        switch (orderType) {
            case OPEN_LID:
                return TTCBLEManage.getInstance().openLid();
            case SEAL_USE_WITH_WARNING:
                return TTCBLEManage.getInstance().stampWithshockDetection();
            case STICK_SEAL:
                return TTCBLEManage.getInstance().outStretchSeal();
            case SEAL_USE:
                return TTCBLEManage.getInstance().commonStamp();
            case CONNECT:
                try {
                    String macAddress = ext[0];
                    return TTCBLEManage.getInstance().connectDevice(macAddress, ZGJ_LICENSE, TIMEOUT_CONNECT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case SEAL_ACROSS:
                // A non-numeric or missing ext[0] throws here; this method does not catch it.
                int timeInMilliseconds = Integer.parseInt(ext[0]);
                return TTCBLEManage.getInstance().stampWithTime(timeInMilliseconds);
            case READ_POWER:
                return TTCBLEManage.getInstance().readDevicePower();
            default:
                break;
        }
        return "";
    }

    public static void onDestory() {
        try {
            TTCBLEManage.getInstance().onDestroy();
        } catch (Exception e) {

        }

    }
    /**
     * The device call runs on an io thread inside Observable.create, and the reply is observed on
     * the main thread, so observer callbacks may update views.
     */
    public static void sendZhanginOrder(final ZhanginObserver observer, final ZhanginOrderType orderType, final String... ext){
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                emitter.onNext(sendZhanginOrder(orderType, ext));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(observer);
    }

    /**
     * Only onSuccess must be implemented; onSubscribe, onError and onComplete do nothing, so an
     * exception from the device call reaches neither onSuccess nor onFaild.
     */
    public static abstract class ZhanginObserver implements Observer<String> {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(String response) {
            ZGJBaseBean bean = JSON.parseObject(response, ZGJBaseBean.class);
            // Only a status of exactly "1" counts as success; a null bean or any other status goes
            // to onFaild, which may then receive null.
            if (bean != null && TextUtils.equals(bean.getStatus(), "1")) {
                onSuccess(bean);
            } else {
                onFaild(bean);
            }
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }

        public abstract void onSuccess(ZGJBaseBean bean);

        /**
         * Does nothing unless overridden, so failures are silent by default.
         */
        public void onFaild(ZGJBaseBean bean) {

        }
    }
}
