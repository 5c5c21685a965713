/*
 * Fetches the team user list, the two arguments becoming the containsDisabled and pageSize query
 * parameters, and emits it as UserListResult.
 */
package com.zalmevel.teams.im.ettalk.network.api;

import com.zalmevel.teams.im.ettalk.network.api.result.UserListResult;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

public interface UserService {
    @GET("api/hrm/user/list")
    Observable<UserListResult> getUserList(@Query("containsDisabled") boolean containsDisabled, @Query("pageSize") int pageSize);
}
