/*
 * Handles an update to a weak-link session, which may also be a new session. The "info" object is
 * deserialized into an OtherTeamInnerSession, and SyncCorpInfo is asked about its tcid. The
 * listener is notified only from that callback, once a non-empty company list arrives and the
 * company name has been set on the session. If the lookup fails or returns nothing, this update is
 * not passed on.
 */
package com.zalmevel.teams.imlib.callbackparser.session;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.imlib.NativeClient;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.CorpInfo;
import com.zalmevel.teams.imlib.module.ErrorMsg;
import com.zalmevel.teams.imlib.module.OtherTeamInnerSession;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc:弱联会话信息变更（或新增会话）
 */
public class NotifyOtherTeamInnerSessionUpdate extends CallbackParser {

    @Override
    public void parse(JSONObject callBackJson) throws JSONException, RemoteException {
        super.parse(callBackJson);
        if (callBackJson.has("info")) {
            JSONObject jsonObject = callBackJson.getJSONObject("info");
            final OtherTeamInnerSession session = GsonUtil.getObject(jsonObject.toString(), OtherTeamInnerSession.class);

            // 向 SyncCorpInfo 接口获取企业名称
            final String[] cids = new String[1];
            // The single cid is formatted by Arrays.toString, such as "[X]", the same bracketed
            // form that GetOtherTeamSessionParser sends.
            cids[0] = session.getTcid();
            NativeClient.getInstance().SyncCorpInfo(Arrays.toString(cids), new ResultCallback<List<CorpInfo>>() {
                @Override
                public void onSuccess(List<CorpInfo> result) {
                    if (result != null && !result.isEmpty()) {
                        // Only the first CorpInfo is used, because exactly one cid was requested.
                        CorpInfo corpInfo = result.get(0);
                        session.setCorp_name(corpInfo.getName());
                        // The RemoteException is caught and printed here instead of being thrown
                        // out of the callback.
                        try {
                            getReceiveMessageListener().onOtherTeamInnerSessionUpdate(session);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(ErrorMsg errorMsg) {
                }
            });



        }
    }
}
