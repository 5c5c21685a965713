/*
 * Sends the SDK's requests to the signing server through one shared OkHttp client, and downloads
 * files from any URL. JSON calls build an ordered map with params, serialize it in post and pass
 * it to send, which appends the action name to AppConfig.serverUrl. File uploads build multipart
 * bodies and also end in send. Requests run with enqueue, so results arrive later on an OkHttp
 * background thread; only early failures, such as a missing server URL or a malformed URL, are
 * reported on the caller's thread. AppConfig.serverUrl is read on every call, so it must be set
 * before any request.
 */
package com.nj.wellsign.sdk.core.Util;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.nj.wellsign.sdk.core.bean.SignObjToServer;
import com.nj.wellsign.sdk.core.bean.SignUser;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import sdk.net.http.client.request.callback.FileDownloadCallback;
import sdk.net.http.client.request.callback.ResponseCallback;

/**
 * 与签批服务器之间的请求：每个接口以JSON提交到 AppConfig.serverUrl 下同名的路径，
 * 返回的文本交给回调；地址未设置、请求失败或返回非2xx都回调onFailure
 */
public class SignUploader {

    /**
     * One client serves all requests, so its connection pool and dispatcher threads are reused.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * 下载url指向的文件，保存位置由callback决定；地址无效、请求失败或返回非2xx都回调onFailure
     */
    public static void downloadFile(final String url, final FileDownloadCallback callback) {
        Request request;
        try {
            // A malformed URL makes the builder throw IllegalArgumentException, which is reported
            // at once with a null Call.
            request = new Request.Builder().url(url).get().build();
        } catch (IllegalArgumentException e) {
            callback.onFailure(null, e);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status becomes an IOException carrying the code, for example "HTTP
                    // 404".
                    if (!response.isSuccessful() || response.body() == null) {
                        callback.onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    // saveFile must finish reading the body before it returns, because the
                    // response is closed in finally right after.
                    File file = callback.saveFile(url, response.body());
                    callback.onResponse(file);
                } catch (IOException e) {
                    callback.onFailure(call, e);
                } finally {
                    // Closing releases the connection on every path, including the early return.
                    response.close();
                }
            }
        });
    }

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /** 把params以JSON提交到服务器的action接口 */
    private static void post(String action, Map<String, Object> params, ResponseCallback callback) {
        // The check is done here because send does not check the URL; a missing URL fails at once
        // on the caller's thread.
        if (AppConfig.serverUrl == null || AppConfig.serverUrl.length() == 0) {
            callback.onFailure(null, new IOException("签批服务器地址未设置"));
            return;
        }
        // The LinkedHashMap keeps keys in the JSON text in the order given to params; by default
        // fastjson leaves out keys whose value is null.
        RequestBody body = RequestBody.create(JSON_TYPE, JSON.toJSONString(params));
        send(action, body, callback);
    }

    private static void send(String action, RequestBody body, final ResponseCallback callback) {
        Request request;
        try {
            // The URL is serverUrl, then a single '/', then the action name, for example base +
            // "/fetchSignData".
            request = new Request.Builder().url(AppConfig.serverUrl + "/" + action).post(body).build();
        } catch (IllegalArgumentException e) {
            callback.onFailure(null, e);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        callback.onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    // string() reads the whole body into memory, decoding it with the charset from
                    // Content-Type or with UTF-8.
                    callback.onResponse(response.body().string());
                } catch (IOException e) {
                    callback.onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static Map<String, Object> params(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        // Arguments are read as key/value pairs, and i + 1 < length drops a trailing key with no
        // value: params("a", 1, "b") gives {a=1}. A key that is not a String throws
        // ClassCastException, and a repeated key keeps its first position with the last value.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** 取服务器上文件的签批数据 */
    public static void fetchSignData(String serverId, int pageNum, int pageSize, ResponseCallback callback) {
        // pageNum and pageSize go out as JSON numbers here, whereas getSealTemplateList sends them
        // as strings.
        post("fetchSignData", params("applicationSignId", serverId, "pageNum", pageNum, "pageSize", pageSize), callback);
    }

    /** 提交文件的签批对象与其数据表 */
    public static void uploadSignData(String serverId, List<SignObjToServer> signData, Map<String, String> signEleMap,
                                      boolean restoreCache, ResponseCallback callback) {
        // signData and signEleMap are nested in the request as a JSON array and a JSON object.
        post("uploadSignData", params("applicationSignId", serverId, "signData", signData,
                "signEleMap", signEleMap, "restoreCache", restoreCache), callback);
    }

    /** 删除服务器上文件的签批对象 */
    public static void deleteSignData(String serverId, List<String> objIds, ResponseCallback callback) {
        post("deleteSignData", params("applicationSignId", serverId, "objIds", objIds), callback);
    }

    /** 上传文件 */
    public static void uploadFile(String filePath, String fileId, String signature, ResponseCallback callback) {
        // This overload builds its own body and calls send directly, so it repeats the URL check
        // that post would do.
        if (AppConfig.serverUrl == null || AppConfig.serverUrl.length() == 0) {
            callback.onFailure(null, new IOException("签批服务器地址未设置"));
            return;
        }
        File file = new File(filePath);
        // A null signature becomes an empty field. The file part is always labelled
        // application/pdf, and the file is read only when the request is written, so a missing
        // file is reported later through onFailure.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("sequenceId", fileId)
                .addFormDataPart("signature", signature == null ? "" : signature)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/pdf"), file))
                .build();
        send("uploadFile", body, callback);
    }

    /** 上传本地文件（带打开密码），服务器登记为新文件 */
    public static void uploadFile(String filePath, String password, ResponseCallback callback) {
        // The three uploadFile overloads differ only in parameter types; this one posts to
        // uploadLocalFile, with a null password sent as an empty string.
        uploadForm("uploadLocalFile", filePath, callback, "password", password == null ? "" : password);
    }

    /** 上传固化后的文件，作为文件fileId的第buildNo版 */
    public static void uploadFile(int buildNo, String filePath, String fileId, ResponseCallback callback) {
        // buildNo is sent as text because multipart form fields are strings.
        uploadForm("uploadSolidFile", filePath, callback, "sequenceId", fileId, "buildNo", String.valueOf(buildNo));
    }

    private static void uploadForm(String action, String filePath, ResponseCallback callback, String... fields) {
        if (AppConfig.serverUrl == null || AppConfig.serverUrl.length() == 0) {
            callback.onFailure(null, new IOException("签批服务器地址未设置"));
            return;
        }
        File file = new File(filePath);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Fields are read as name/value pairs in order, and the file part is added last under the
        // name file.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            builder.addFormDataPart(fields[i], fields[i + 1]);
        }
        builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/pdf"), file));
        send(action, builder.build(), callback);
    }

    /** 删除服务器上文件的全部签批对象 */
    public static void deleteSignData(String serverId, ResponseCallback callback) {
        // Unlike the other deleteSignData, this sends no objIds key.
        post("deleteSignData", params("applicationSignId", serverId), callback);
    }

    /** 以服务器上ossPath处的文件更新文件fileId */
    public static void updateSolidOssFile(String ossPath, String fileId, int buildNo, ResponseCallback callback) {
        // buildNo is sent here as a JSON number.
        post("updateSolidOssFile", params("ossPath", ossPath, "sequenceId", fileId, "buildNo", buildNo), callback);
    }

    /** 取服务器上文件的信息 */
    public static void getRemoteFileInfo(List<String> fileIds, SignUser signUser, ResponseCallback callback) {
        // signUser must not be null, because both getters are called before sending.
        post("getRemoteFileInfo", params("sequenceIds", fileIds, "userId", signUser.getUserId(),
                "userName", signUser.getUserName()), callback);
    }

    /** 取印章模板列表 */
    public static void getSealTemplateList(String userId, int sealType, String pageNum, String pageSize,
                                           ResponseCallback callback) {
        post("getSealTemplateList", params("userId", userId, "sealType", sealType, "pageNum", pageNum,
                "pageSize", pageSize), callback);
    }

    /** 取签名模板列表 */
    public static void getSignTemplateList(ResponseCallback callback) {
        // The empty map serializes to {}.
        post("getSignTemplateList", params(), callback);
    }

    /** 删除签名模板，ids以逗号分隔 */
    public static void deleteSignTemplate(String signTmplIds, ResponseCallback callback) {
        post("deleteSignTemplate", params("signTmplIds", signTmplIds), callback);
    }

    /** 删除印章模板，ids以逗号分隔 */
    public static void deleteSealTemplate(String sealTmplIds, String userId, int sealType, String sealTmplType,
                                          String licenseId, ResponseCallback callback) {
        post("deleteSealTemplate", params("sealTmplIds", sealTmplIds, "userId", userId, "sealType", sealType,
                "sealTmplType", sealTmplType, "licenseId", licenseId), callback);
    }

    /** 新增印章模板，图片以PNG的Base64提交 */
    public static void addSealTemplate(Bitmap bitmap, String sealName, int sealTmplType, int width, int height,
                                       String licenseId, String remark, ResponseCallback callback) {
        // The bitmap is converted by DisplayUtils.bitmapToBase64 on the caller's thread, before
        // the request is queued.
        post("addSealTemplate", params("img", DisplayUtils.bitmapToBase64(bitmap, 100, Bitmap.CompressFormat.PNG), "sealName", sealName,
                "sealTmplType", sealTmplType, "width", width, "height", height, "licenseId", licenseId,
                "remark", remark), callback);
    }

    /** 调整印章模板的顺序 */
    public static void changeSealTemplateIndex(String userId, int sealTmplType, String sealTmplId, String licenseId,
                                               String nextId, String preId, ResponseCallback callback) {
        post("changeSealTemplateIndex", params("userId", userId, "sealTmplType", sealTmplType,
                "sealTmplId", sealTmplId, "licenseId", licenseId, "nextId", nextId, "preId", preId), callback);
    }

    /** 调整签名模板的顺序 */
    public static void changeSignTemplateIndex(String signTmplId, String positionId, ResponseCallback callback) {
        post("changeSignTemplateIndex", params("signTmplId", signTmplId, "positionId", positionId), callback);
    }

    /** 新增签名模板：params为模板信息的JSON文本，signSnap为签名图片 */
    public static void addSignTemplate(String params, String signSnap, ResponseCallback callback) {
        // The JSON text in params is sent as a string value, so it arrives escaped inside the
        // request rather than as a nested object.
        post("addSignTemplate", params("params", params, "signSnap", signSnap), callback);
    }

    /** 在服务器上复制文件 */
    public static void copyRemoteFile(String fileId, ResponseCallback callback) {
        post("copyRemoteFile", params("sequenceId", fileId), callback);
    }

    /** 把服务器上的文件登记为签批文件 */
    public static void registerOssFile(String serverId, String title, int platform, String appName, String isOrg,
                                       String orgNumber, String remark, ResponseCallback callback) {
        // serverId is sent under the key ossPath.
        post("registerOssFile", params("ossPath", serverId, "title", title, "platform", platform,
                "appName", appName, "isOrg", isOrg, "orgNumber", orgNumber, "remark", remark), callback);
    }
}
