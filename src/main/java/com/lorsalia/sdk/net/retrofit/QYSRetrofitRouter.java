/*
 * Turns each seal-server call into a cold Observable: the public methods collect their parameters
 * with params and hand them to raw, upload or post, and nothing is sent until the Observable is
 * subscribed, with each subscription sending again. post reads the host and headers from
 * QYSHostConfig at that moment, so later changes still apply. The blocking call runs on the io
 * scheduler, and the parsed Body arrives on the Android main thread.
 */
package com.lorsalia.sdk.net.retrofit;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorsalia.sdk.config.QYSHostConfig;
import com.lorsalia.sdk.net.QYSIRouter;
import com.lorsalia.sdk.net.QYSRouter;
import com.lorsalia.sdk.net.model.QYSAuditInfo;
import com.lorsalia.sdk.net.model.QYSAuditResult;
import com.lorsalia.sdk.net.model.QYSSealBean;
import com.lorsalia.sdk.net.model.QysSealRecordUrl;
import com.lorsalia.sdk.net.model.SealAuthResponse;
import com.lorsalia.sdk.net.retrofit.constant.Body;
import com.lorsalia.sdk.net.retrofit.util.ProgressRequestBody;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The seal SDK's calls to the seal server at the host injected through QYSManager. Each call
 * posts its parameters to host + "/" + the call's name, with the injected headers, and reads the
 * JSON answer {code, message, result}. A server that cannot be reached ends in the Observable's
 * error.
 */
public class QYSRetrofitRouter implements QYSIRouter {
    private final OkHttpClient client;
    private final Gson gson = new Gson();

    /**
     * QYSRouter.create builds the router by reflection through a constructor taking one Context,
     * so this signature must stay even though the client needs nothing from it.
     */
    public QYSRetrofitRouter(Context context) {
        // One client serves every call of this router, with a 15 second connect timeout and a 30
        // second read timeout.
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Returns whatever router QYSRouter holds, not necessarily this class, and throws
     * IllegalStateException before QYSManager.init.
     */
    public static QYSIRouter getInstance() {
        return QYSRouter.getInstance();
    }

    /**
     * Reads the arguments as key, value pairs in order and skips any pair whose value is null;
     * sealId 7 with a null recordId gives only sealId=7, and a trailing key without a value is
     * ignored. The LinkedHashMap keeps the form fields in call order.
     */
    private static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                map.put(keyValues[i], keyValues[i + 1]);
            }
        }
        return map;
    }

    private <T> Observable<Body<T>> post(final String path, final Map<String, String> params, final File file,
                                         final RequestBody fileBody, final Type resultType) {
        return Observable.fromCallable(new Callable<Body<T>>() {
            @Override
            public Body<T> call() throws Exception {
                // A missing or empty host fails the call with an IOException, which reaches the
                // subscriber's error callback and no request is sent.
                String host = QYSHostConfig.getInstance().getHost();
                if (host == null || host.length() == 0) {
                    throw new IOException("seal server host is not set");
                }
                RequestBody body;
                // With a file the body is multipart, each parameter a text part and fileBody under
                // the field name file with the file's own name; without a file, fileBody goes
                // unused and the parameters form a URL-encoded body.
                if (file != null) {
                    MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        builder.addFormDataPart(e.getKey(), e.getValue());
                    }
                    builder.addFormDataPart("file", file.getName(), fileBody);
                    body = builder.build();
                } else {
                    FormBody.Builder builder = new FormBody.Builder();
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        builder.add(e.getKey(), e.getValue());
                    }
                    body = builder.build();
                }
                // QYSHostConfig drops trailing slashes from the host, so this join leaves exactly
                // one slash between host and path.
                Request.Builder request = new Request.Builder().url(host + "/" + path).post(body);
                // getHeaders hands back a copy, so a concurrent setQYSSealSDKHeader does not
                // disturb this loop; header replaces any earlier value of the same name.
                for (Map.Entry<String, String> e : QYSHostConfig.getInstance().getHeaders().entrySet()) {
                    request.header(e.getKey(), e.getValue());
                }
                Response response = client.newCall(request.build()).execute();
                try {
                    // Only HTTP failures and a missing body are errors here; an answer whose JSON
                    // code is not 0 still arrives as a Body, and ConsumerWrapper routes it to
                    // onFailure.
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new IOException("seal server answered HTTP " + response.code());
                    }
                    // Builds the full generic type for Gson, such as Body of ArrayList of
                    // QYSAuditInfo for getMonitorDetail, so the result becomes those classes and
                    // not maps.
                    Type type = TypeToken.getParameterized(Body.class, resultType).getType();
                    return gson.fromJson(response.body().string(), type);
                } finally {
                    response.close();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Parses result as Object, which Gson makes into maps, lists, strings, numbers or booleans,
     * then casts to the raw Body the interface declares; Java won't cast between the two generic
     * types directly, hence the wildcard step.
     */
    @SuppressWarnings("unchecked")
    private Observable<Body> raw(String path, Map<String, String> params) {
        return (Observable<Body>) (Observable<?>) post(path, params, null, null, Object.class);
    }

    @SuppressWarnings("unchecked")
    private Observable<Body> upload(String path, Map<String, String> params, File file, RequestBody fileBody) {
        return (Observable<Body>) (Observable<?>) post(path, params, file, fileBody, Object.class);
    }

    @Override
    public Observable<Body> sendSealMoveExp(String sealId, String page, String x, String y) {
        return raw("sendSealMoveExp", params("sealId", sealId, "page", page, "x", x, "y", y));
    }

    @Override
    public Observable<Body> sendSealLongPress(String sealId) {
        return raw("sendSealLongPress", params("sealId", sealId));
    }

    @Override
    public Observable<Body> sendSealComplete(String sealId, String recordId) {
        return raw("sendSealComplete", params("sealId", sealId, "recordId", recordId));
    }

    @Override
    public Observable<Body> refreshValid(String sealId, String version, String timestamp) {
        return raw("refreshValid", params("sealId", sealId, "version", version, "timestamp", timestamp));
    }

    @Override
    public Observable<Body> sendSealUseLog(String sealId, int type) {
        return raw("sendSealUseLog", params("sealId", sealId, "type", String.valueOf(type)));
    }

    @Override
    public Observable<Body<ArrayList<QYSAuditInfo>>> getMonitorDetail(String sealId, String ruleIds, String templateId) {
        return post("getMonitorDetail", params("sealId", sealId, "ruleIds", ruleIds, "templateId", templateId), null, null,
                TypeToken.getParameterized(ArrayList.class, QYSAuditInfo.class).getType());
    }

    @Override
    public Observable<Body> submitMonitorAudit(String sealId, String sealDataId, String operateTime, String screenShot) {
        return raw("submitMonitorAudit", params("sealId", sealId, "sealDataId", sealDataId,
                "operateTime", operateTime, "screenShot", screenShot));
    }

    @Override
    public Observable<Body<QYSAuditResult>> queryAuditResult(String sealId, String type, String auditId) {
        return post("queryAuditResult", params("sealId", sealId, "type", type, "auditId", auditId), null, null,
                QYSAuditResult.class);
    }

    @Override
    public Observable<Body<QYSSealBean>> getSealInfo(String sealId) {
        return post("getSealInfo", params("sealId", sealId), null, null, QYSSealBean.class);
    }

    @Override
    public Observable<Body> sendSealPhotoBack(String sealId, String recordId, boolean success, File picfile,
                                              ProgressRequestBody progressRequestBody) {
        // Adds sealId and recordId, dropping nulls, and goes through the map form.
        return sendSealPhotoBack(params("sealId", sealId, "recordId", recordId), success, picfile, progressRequestBody);
    }

    @Override
    public Observable<Body> sendSealPhotoBack(Map<String, String> params, boolean success, File picfile,
                                              ProgressRequestBody progressRequestBody) {
        // Copies the caller's map so it stays unchanged; success goes as true or false and
        // replaces any success key already there.
        Map<String, String> all = new LinkedHashMap<String, String>(params);
        all.put("success", String.valueOf(success));
        return upload("sendSealPhotoBack", all, picfile, progressRequestBody);
    }

    @Override
    public Observable<Body> uploadZhanginAcrossVideoBack(Map<String, String> params, File file,
                                                         ProgressRequestBody progressRequestBody) {
        return upload("uploadZhanginAcrossVideoBack", params, file, progressRequestBody);
    }

    @Override
    public Observable<Body> sendZhanginSealMoveExp(String sealFlowId, String range) {
        return raw("sendZhanginSealMoveExp", params("sealFlowId", sealFlowId, "range", range));
    }

    @Override
    public Observable<Body<Boolean>> uploadWatermarkPhotoVerify(String imgId) {
        return post("uploadWatermarkPhotoVerify", params("imgId", imgId), null, null, Boolean.class);
    }

    @Override
    public Observable<Body<SealAuthResponse>> getSealUseAuth(String sealId, String expiredTime, String seal, String certAlg) {
        return post("getSealUseAuth", params("sealId", sealId, "expiredTime", expiredTime, "seal", seal,
                "certAlg", certAlg), null, null, SealAuthResponse.class);
    }

    @Override
    public Observable<Body> deviceBindManager(JSONObject jsonObject) {
        // A null jsonObject leaves out the data field, so the form is posted empty.
        return raw("deviceBindManager", params("data", jsonObject == null ? null : jsonObject.toString()));
    }

    @Override
    public Observable<Body<QysSealRecordUrl>> getUsesealrecordurl(String sealRecordId, String appversion, String encrypt) {
        return post("getUsesealrecordurl", params("sealRecordId", sealRecordId, "appversion", appversion,
                "encrypt", encrypt), null, null, QysSealRecordUrl.class);
    }
}
