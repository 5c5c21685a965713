/*
 * Deserializes the "data" object of the callback into an OtherTeamOuterSession and passes it
 * straight to the listener, with no company lookup, unlike the inner-session parser.
 */
package com.zalmevel.teams.imlib.callbackparser.session;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.OtherTeamOuterSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc:与其他团队间的会话信息变更（或新增会话）
 */
public class NotifyOtherTeamOuterSessionUpdate extends CallbackParser {

    @Override
    public void parse(JSONObject callBackJson) throws JSONException, RemoteException {
        super.parse(callBackJson);
        // This parser reads the "data" key, not "info"; without it, nothing is reported.
        if (callBackJson.has("data")) {
            JSONObject jsonObject = callBackJson.getJSONObject("data");
            OtherTeamOuterSession session = GsonUtil.getObject(jsonObject.toString(), OtherTeamOuterSession.class);
            getReceiveMessageListener().onOtherTeamOuterSessionUpdate(session);
        }
    }
}
