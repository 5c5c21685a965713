/*
 * Lists the tenants and posts a tenant change for an account; both answers come back as a raw
 * JSONObject, so a converter such as JSONConverterFactory must be registered.
 */
package com.zalmevel.teams.im.ettalk.network.api;

import org.json.JSONObject;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import rx.Observable;

public interface TenantService {
    @GET("api/tenant/list")
    Observable<JSONObject> getTenantList();

    @FormUrlEncoded
    @POST("api/tenant/change")
    Observable<JSONObject> changeTenant(@Field("account") String account, @Field("model") String model,
                                        @Field("imei") String imei);
}
