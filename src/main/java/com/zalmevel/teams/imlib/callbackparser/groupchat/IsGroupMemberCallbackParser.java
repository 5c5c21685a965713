/*
 * Answers a group-membership check through a ResultCallback. After super.parse runs, the inherited
 * errorMsg decides the path: any code other than 0, 10003 or 10005 goes to onError. Accepted codes
 * always reach onSuccess with a list of Group objects, filled from "datas" only for codes 0 and
 * 10003.
 */
package com.zalmevel.teams.imlib.callbackparser.groupchat;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.Group;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>Title:   判断群成员是否有效</p>
 */
public class IsGroupMemberCallbackParser extends CallbackParser {

    @Override
    public void parse(JSONObject jbStrJB) throws JSONException, RemoteException {
        super.parse(jbStrJB);

        // Any other callback type, null included, is only logged, and the caller is never
        // answered.
        if (!(callback instanceof ResultCallback)) {
            WLog.e("callback 提取错误: " + (callback == null ? "callback is null" : callback.toString()));
            return;
        }
        
        ResultCallback resultCallback = (ResultCallback)callback;
        
        if (errorMsg.getErrorCode() != 0
                && errorMsg.getErrorCode() != 10003 
                && errorMsg.getErrorCode() != 10005) {
            
            resultCallback.onError(errorMsg);
            return;
        }
        
        ArrayList<Group> datas = new ArrayList<Group>();
 
        // Code 10005 skips this step and reports success with an empty list. For example, code
        // 10003 with a two-entry datas array gives a two-element list.
        if (jbStrJB.has("datas")            /*包含datas字段*/
                && (errorMsg.getErrorCode() == 0 
                    || errorMsg.getErrorCode() == 10003)) {    
            String datasStr = jbStrJB.getJSONArray("datas").toString();
            datas = GsonUtil.getObjects(datasStr, Group.class);
        }
        
        resultCallback.onSuccess(datas);
    }
}
