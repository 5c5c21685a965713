/*
 * Posts the account, password, device model and imei as form fields to teamsLogin and emits the
 * parsed LoginResult through an RxJava Observable.
 */
package com.zalmevel.teams.im.ettalk.network.api;

import com.zalmevel.teams.im.ettalk.network.api.result.LoginResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

public interface LoginService {
    @FormUrlEncoded
    @POST("teamsLogin")
    Observable<LoginResult> doLogin(@Field("loginName") String account, @Field("password") String password,
                                    @Field("model") String model, @Field("imei") String imei);
}
