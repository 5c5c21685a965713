/*
 * Keeps one process-wide OkHttpClient and Retrofit and hands out service proxies from them.
 * initOkHttpClient must run before createApi, getLoginApi, getUserApi or setHOST, because those
 * use mRetrofit directly. It builds the client with a 10 MB disk cache, EteamsInterceptor,
 * RedirectInterceptor as a network interceptor and 5-minute timeouts. setHOST swaps the base URL
 * by rebuilding Retrofit on the same client.
 */
package com.zalmevel.teams.im.ettalk.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.blankj.utilcode.util.NetworkUtils;
import com.zalmevel.teams.im.ettalk.event.ApiErrorEvent;
import com.zalmevel.teams.im.ettalk.network.api.LoginService;
import com.zalmevel.teams.im.ettalk.network.api.UserService;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitHelper {
    private static Retrofit mRetrofit;
    /**
     * EteamsInterceptor also reads this value for its silent login, so setHOST moves re-login to
     * the new host too.
     */
    private static String HOST = "https://www.alpha.example/";

    /**
     * volatile lets the double-checked null test in initOkHttpClient see a fully built client from
     * other threads.
     */
    private static volatile OkHttpClient mOkHttpClient;

    public static LoginService getLoginApi() {
        return createApi(LoginService.class);
    }

    public static UserService getUserApi() {
        return createApi(UserService.class);
    }

    public static String getHost() {
        return HOST;
    }

    public static void setHOST(String HOST) {
        if (TextUtils.isEmpty(HOST)) {
            return;
        }
        Uri uri = Uri.parse(HOST);
        if (TextUtils.isEmpty(uri.getScheme())
                || TextUtils.isEmpty(uri.getHost())) {
            return;
        }

        RetrofitHelper.HOST = HOST;
        mRetrofit = mRetrofit.newBuilder().baseUrl(HOST).build();
    }

    public static <T> T createApi(Class<T> service) {
        return mRetrofit.create(service);
    }

    public static void initOkHttpClient(Context context) {
        if (mOkHttpClient == null) {
            synchronized (RetrofitHelper.class) {
                if (mOkHttpClient == null) {
                    //设置缓存

                    Cache cache = new Cache(new File(context.getCacheDir(), "HttpCache"), 1024 * 1024 * 10);

                    // EteamsInterceptor sees each call once, before redirects are followed.
                    // RedirectInterceptor runs on every network hop, so it sees each redirect
                    // response.
                    mOkHttpClient = new OkHttpClient.Builder()
                            .cache(cache)
                            .followRedirects(true)
                            .addInterceptor(new EteamsInterceptor())
                            .addNetworkInterceptor(new RedirectInterceptor())
                            .retryOnConnectionFailure(true)
                            .connectTimeout(5, TimeUnit.MINUTES)
                            .writeTimeout(5, TimeUnit.MINUTES)
                            .readTimeout(5, TimeUnit.MINUTES)
                            .build();

                    // JSONConverterFactory is offered each type first; Gson handles only the types
                    // it declines.
                    mRetrofit = new Retrofit.Builder()
                            .baseUrl(getHost())
                            .client(mOkHttpClient)
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                            .addConverterFactory(JSONConverterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
                }
            }
        }
    }

    /**
     * Offline, requests are forced to the cache; online, they are forced to the network.
     * Connectivity is checked again after the call, so the header rewrite follows the state when
     * the response arrives.
     */
    private static class CacheInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            if (!NetworkUtils.isConnected()) {
                request = request.newBuilder()
                        .cacheControl(CacheControl.FORCE_CACHE)
                        .build();
            } else {
                request = request.newBuilder()
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .build();
            }
            Response response = chain.proceed(request);
            Response responseLatest;
            if (NetworkUtils.isConnected()) {
                // 3600 s: a cached response counts as fresh for one hour.
                int maxAge = 60 * 60;
                // 有网络时 设置缓存超时时间1个小时
                responseLatest = response.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, max-age=" + maxAge)
                        .build();
            } else {
                // 86400 s: offline, a cached response up to one day stale may still be used.
                int maxStale = 60 * 60 * 24;
                responseLatest = response.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                        .build();
            }
            return responseLatest;
        }
    }

    private static class UserAgentInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // Removing before adding leaves exactly one User-Agent value on the request.
            return chain.proceed(chain.request().newBuilder()
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", "Demo Client Android Client/0.1")
                    .build());
        }
    }

    /**
     * As a network interceptor it sees 3xx responses that followRedirects hides from callers. A
     * Location containing remind/update posts an ApiErrorEvent before OkHttp follows the redirect.
     */
    private static class RedirectInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            if (response.isRedirect()) {
                String location = response.header("Location");
                if (!TextUtils.isEmpty(location) && location.contains("remind/update")) {
                    EventBus.getDefault().post(new ApiErrorEvent());
                }
            }
            return response;
        }

    }
}
