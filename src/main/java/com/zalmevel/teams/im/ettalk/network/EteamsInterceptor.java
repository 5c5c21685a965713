/*
 * Application-level OkHttp interceptor for requests to the app's own hosts. It appends client and
 * version query parameters, plus jsessionid except on login, then inspects the reply. A 403, a 503
 * or a redirect on a remind/update path is broadcast and posted on EventBus. On a 200 JSON reply,
 * an actionMsg code below -1 replaces the body with a serialized EmptyResult, and code -1 triggers
 * a silent re-login through the same chain followed by one retry. The session id lives in
 * SharePreferenceUtils, which addQueryParameter reads and isLoginSuccess writes.
 */
package com.zalmevel.teams.im.ettalk.network;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.google.gson.Gson;
import com.zalmevel.teams.im.ettalk.EtTalkApplication;
import com.zalmevel.teams.im.ettalk.event.ApiErrorEvent;
import com.zalmevel.teams.im.ettalk.model.ActionMessage;
import com.zalmevel.teams.im.ettalk.model.EmptyResult;
import com.zalmevel.teams.im.ettalk.utils.SharePreferenceUtils;

import java.io.EOFException;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OkHttp拦截器，处理session相关的逻辑
 */
class EteamsInterceptor implements Interceptor {
    public static final String TAG = "EteamsInterceptor";
    public static final String ACTION_API_ERROR = "ACTION_API_ERROR";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request oldRequest = chain.request();
        URL url = chain.request().url().url();
        Uri uri = Uri.parse(url.toString());
        String host = uri.getHost();
        String path = uri.getPath();
        // Requests to any other host pass through untouched, with no added parameters and no error
        // handling.
        if (!isEteamsHost(host)) {
            return chain.proceed(oldRequest);
        }

        //teamsLogin是登录接口,不需要带上jsessionid
        boolean isLoginPage = path.contains("teamsLogin");
        // For example, a request to /x/teamsLogin gets only client=android and version=<app
        // version>. Any other path also gets jsessionid from preferences.
        Request newRequest = addQueryParameter(oldRequest, !isLoginPage);
        Response response = chain.proceed(newRequest);
        int code = response.code();
        String oldPath = response.request().url().url().getPath();

        // These cases are reported twice: once as an ACTION_API_ERROR broadcast carrying the
        // status code and once as an ApiErrorEvent. The original response is still returned.
        if (code == 403 || code == 503 || (response.isRedirect() && !TextUtils.isEmpty(oldPath) && oldPath.contains("remind/update"))) {
            Intent intent = new Intent(ACTION_API_ERROR);
            intent.putExtra("code", code);
            EtTalkApplication.getAppContext().sendBroadcast(intent);
            EventBus.getDefault().post(new ApiErrorEvent());
        } else if (code == 200) {
            ResponseBody requestBody = response.body();
            if (requestBody != null) {
                // Buffers the body and parses a copy, so the caller can still read the same body
                // when the response passes through unchanged.
                ActionMessage actionMessage = filterActionMessage(url, requestBody);
                //判断是否服务器响应错误
                if (actionMessage.getCode() < -1) {
                    //创建空的result对象,通过gson解析成json字符串,再生成新的ResponseBody对象返回
                    EmptyResult emptyResult = new EmptyResult();
                    // Codes below -1 count as server errors. The body is swapped for an
                    // EmptyResult holding only the parsed ActionMessage, serialized by Gson with
                    // the original content type.
                    emptyResult.setActionMsg(actionMessage);
                    Gson gson = new Gson();
                    ResponseBody newBody = ResponseBody.create(requestBody.contentType(), gson.toJson(emptyResult));
                    return response.newBuilder().body(newBody).build();
                } else if (actionMessage.getCode() == -1) {
                    //判断是否需要重新登录
                    if (!isLoginPage && reLogin(chain)) {
                        // Code -1 means the session needs renewing. After a successful silent
                        // login, the original request is rebuilt so it picks up the freshly saved
                        // jsessionid, then it is sent once more. Login requests never retry, so a
                        // -1 from login cannot loop.
                        newRequest = addQueryParameter(oldRequest, true);
                        // The retried response is returned as is, without the status or actionMsg
                        // checks being applied again.
                        response = chain.proceed(newRequest);
                    }
                }
            }
        }

        return response;
    }

    /**
     * Plain substring checks on a non-null host. Any host merely containing one of these words, or
     * starting with 192.168, gets the session handling.
     */
    public static boolean isEteamsHost(String host) {
        return host.contains("echo") || host.contains("alpha") || host.contains("charlie") || host.contains("delta") || host.startsWith("192.168") || host.contains("bravo");
    }

    /**
     * Shares this interceptor's monitor with reLogin, so the id is not read while another thread
     * is re-logging in.
     */
    private synchronized String getLocalSessionId() {
        return SharePreferenceUtils.getSessionId();
    }

    /**
     * Runs under this interceptor's monitor, so concurrent -1 replies log in one after another.
     * Any exception, including a network failure, is logged and returns false, and the caller then
     * keeps the original response.
     */
    private synchronized boolean reLogin(Chain chain) {
        Log.d(TAG, "reLogin() ==> reentrantLock.lock()");
        try {
            Request request = buildLoginRequest();
            Response response = chain.proceed(request);
            return isLoginSuccess(response);
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            Log.d(TAG, "reLogin() ==> reentrantLock.unlock()");
        }

        return false;
    }

    private Request buildLoginRequest() {
        HttpUrl.Builder builder = HttpUrl.parse(RetrofitHelper.getHost()).newBuilder("teamsLogin");
        builder.addQueryParameter("client", "android").addQueryParameter("version", AppUtils.getAppVersionName());

        FormBody.Builder formBuilder = new FormBody.Builder(UTF8);
        // The POST carries an empty form; the login relies on the query parameters alone.
        FormBody body = formBuilder.build();
        Request request = new Request.Builder().url(builder.build()).post(body).build();
        return request;
    }

    /**
     * Success needs succeed to read as "true" (a JSON boolean true also qualifies) plus a
     * jsessionid field, which is then stored for later requests. A missing field, a non-JSON body
     * or any exception gives false. body.string() consumes this login body.
     */
    private boolean isLoginSuccess(Response response) {
        try {
            ResponseBody body = response.body();
            if (body != null) {
                String resp = body.string();
                JSONObject json = new JSONObject(resp);
                if (json.has("succeed") && "true".equals(json.getString("succeed"))) {
                    if (json.has("jsessionid")) {
                        String sessionId = json.getString("jsessionid");
                        //获取到新的session id后更新本地session id
                        SharePreferenceUtils.saveSessionId(sessionId);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 为请求请求加上jsessionid、client以及version参数
     *
     * @param request      需要加上参数的Request
     * @param appendCookie 请求是否需要带上jsessionid
     * @return 封装之后的Request
     */
    private Request addQueryParameter(Request request, boolean appendCookie) {
        Request.Builder builder = request.newBuilder();
        HttpUrl.Builder httpUrlBuilder = request.url().newBuilder()
                .addQueryParameter("client", "android")
                .addQueryParameter("version", AppUtils.getAppVersionName());
        // The id is read at build time, so a request rebuilt after reLogin carries the new one.
        if (appendCookie) {
            httpUrlBuilder.addQueryParameter("jsessionid", getLocalSessionId());
        }
        HttpUrl httpUrl = httpUrlBuilder.build();
        builder.url(httpUrl);
        return builder.build();
    }

    /**
     * 解析返回json的actionMsg
     *
     * @param responseBody ResponseBody
     * @return ActionMessage
     */
    private ActionMessage filterActionMessage(URL url, ResponseBody responseBody) throws IOException {
        ActionMessage actionMessage = new ActionMessage();

        BufferedSource source = responseBody.source();
        // The whole 200 body is pulled into memory before it is inspected.
        source.request(Long.MAX_VALUE); // Buffer the entire body.
        Buffer buffer = source.buffer();

        Charset charset = UTF8;
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            charset = contentType.charset(UTF8);
        }

        // Binary bodies return the new ActionMessage untouched, so the branches in intercept
        // depend on its default code.
        if (!isPlaintext(buffer)) {
            return actionMessage;
        }

        // An unknown length is -1 and still enters this branch; only a declared length of zero
        // skips parsing.
        if (responseBody.contentLength() != 0) {
            String resp = buffer.clone().readString(charset);
            try {
                if (resp.startsWith("[")) {
                    new JSONArray(resp);
                } else {
                    JSONObject json = new JSONObject(resp);
                    if (json.has("actionMsg")) {
                        JSONObject actionMsgObject = json.getJSONObject("actionMsg");
                        if (actionMsgObject != null) {
                            // Both values are fetched before either is set. A missing code or
                            // message throws JSONException, and then neither value is stored.
                            int actionCode = actionMsgObject.getInt("code");
                            String actionMessageStr = actionMsgObject.getString("message");
                            actionMessage.setCode(actionCode);
                            actionMessage.setMessage(actionMessageStr);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return actionMessage;
    }

    /**
     * 检测返回的body是否为文本
     *
     * @param buffer buffer
     * @return 是否为文本
     */
    private static boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // Looks at no more than 64 bytes and 16 code points. Any non-whitespace control
            // character, such as a NUL byte, marks the body as binary, and an empty buffer counts
            // as text.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }
}
