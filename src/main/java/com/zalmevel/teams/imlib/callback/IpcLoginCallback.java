/*
 * ResultCallback for a User that adds an onFail hook taking an ErrorMsg and a BeForceLogoutObject;
 * its default body does nothing.
 */
package com.zalmevel.teams.imlib.callback;

import com.zalmevel.teams.imlib.callback.result.BeForceLogoutObject;
import com.zalmevel.teams.imlib.module.ErrorMsg;
import com.zalmevel.teams.imlib.module.User;

public abstract class IpcLoginCallback extends ResultCallback<User> {

    /**
     * 登录出现提示警告
     *
     * @param error  错误对象
     * @param object 对象
     */
    public void onFail(ErrorMsg error, BeForceLogoutObject object) {

    }
}
