/*
 * Declares the SDK's server calls for seal use, monitoring audits, photo and video uploads,
 * authorization and device binding. Each call returns an RxJava Observable of Body, typed with a
 * payload model where the response carries one. Callers subscribe to run a request and can add the
 * resulting Disposable to BaseActivity's CompositeDisposable.
 */
package com.lorsalia.sdk.net;

import com.lorsalia.sdk.net.model.QYSAuditInfo;
import com.lorsalia.sdk.net.model.QYSAuditResult;
import com.lorsalia.sdk.net.model.QYSSealBean;
import com.lorsalia.sdk.net.model.QysSealRecordUrl;
import com.lorsalia.sdk.net.model.SealAuthResponse;
import com.lorsalia.sdk.net.retrofit.constant.Body;
import com.lorsalia.sdk.net.retrofit.util.ProgressRequestBody;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public interface QYSIRouter {
    /**
     * Page and coordinates are passed as strings, not numbers.
     */
    Observable<Body> sendSealMoveExp(String sealId, String page, String x, String y);

    Observable<Body> sendSealLongPress(String sealId);

    Observable<Body> sendSealComplete(String sealId, String recordId);

    Observable<Body> refreshValid(String sealId, String version, String timestamp);

    Observable<Body> sendSealUseLog(String sealId, int type);

    Observable<Body<ArrayList<QYSAuditInfo>>> getMonitorDetail(String sealId, String ruleIds, String templateId);

    Observable<Body> submitMonitorAudit(String sealId, String sealDataId, String operateTime, String screenShot);

    Observable<Body<QYSAuditResult>> queryAuditResult(String sealId, String type,String auditId);

    Observable<Body<QYSSealBean>> getSealInfo(String sealId);

    /**
     * Two overloads: one takes the seal and record ids directly, the other a prepared parameter
     * map; both send a picture file along with a ProgressRequestBody.
     */
    Observable<Body> sendSealPhotoBack(String sealId, String recordId, boolean success, File picfile, ProgressRequestBody progressRequestBody);

    Observable<Body> sendSealPhotoBack(Map<String, String> params,boolean success, File picfile, ProgressRequestBody progressRequestBody);

    Observable<Body> uploadZhanginAcrossVideoBack(Map<String, String> params,File file, ProgressRequestBody progressRequestBody);

    Observable<Body> sendZhanginSealMoveExp(String sealFlowId, String range);

    Observable<Body<Boolean>> uploadWatermarkPhotoVerify(String imgId);

    Observable<Body<SealAuthResponse>> getSealUseAuth(String sealId, String expiredTime, String seal,String certAlg);

    // 设备绑定
    Observable<Body> deviceBindManager(JSONObject jsonObject);

    Observable<Body<QysSealRecordUrl>> getUsesealrecordurl(String sealRecordId, String appversion, String encrypt);
}
