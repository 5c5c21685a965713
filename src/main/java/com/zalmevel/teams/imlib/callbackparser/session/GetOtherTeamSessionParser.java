/*
 * Builds the list of chat sessions with other teams from a native callback and delivers it once
 * through the request's ResultCallback. The "other_corp_users" array gives a set of other-team
 * cids and a cid-to-user map. Sessions in "datas" whose from_cid is in that set are kept, and each
 * matched cid is removed from the set, as is the current user's own cid. If no cids remain, the
 * result is returned at once. Otherwise SyncCorpInfo is asked about the remaining cids, a session
 * is made for each returned company, and the result is delivered from inside that callback.
 */
package com.zalmevel.teams.imlib.callbackparser.session;

import android.os.RemoteException;

import androidx.collection.ArrayMap;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.NativeClient;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.CorpInfo;
import com.zalmevel.teams.imlib.module.ErrorMsg;
import com.zalmevel.teams.imlib.module.IMSession;
import com.zalmevel.teams.imlib.module.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc:获取与其他团队的会话列表
 */
public class GetOtherTeamSessionParser extends CallbackParser {

    @Override
    public void parse(JSONObject callBackJson) throws JSONException, RemoteException {
        super.parse(callBackJson);
        // A null callback also fails this instanceof test, so the parser only logs and returns,
        // and nothing is notified.
        if (!(callback instanceof ResultCallback)) {
            WLog.e("callback 提取错误: "
                    + (callback == null ? "callback is null" : callback.toString()));
            return;
        }
        final ResultCallback resultCallback = (ResultCallback) callback;
        // Error code 10003 takes the success path just like 0, and any other code is forwarded
        // unchanged to onError.
        if (errorMsg.getErrorCode() != 0 && errorMsg.getErrorCode() != 10003) {
            resultCallback.onError(errorMsg);
        } else {
            // imSessions and userMap are final because the SyncCorpInfo callback below captures
            // them, appends to imSessions and reads userMap after this method has moved on.
            final List<IMSession> imSessions = new ArrayList<>();
            List<User> otherTeamUsers = new ArrayList<>();
            final ArrayMap<String, User> userMap = new ArrayMap<>();
            try {
                // 其他团队用户的 cid 集合
                Set<String> otherTeamCids = new HashSet<>();
                // 获取其他团队用户列表（通过该列表获取其他团队列表）
                if (callBackJson.has("other_corp_users")) {
                    otherTeamUsers.addAll(GsonUtil.getObjects(callBackJson.getJSONArray("other_corp_users").toString(), User.class));
                    for (User user : otherTeamUsers) {
                        otherTeamCids.add(user.getCid());
                        // If two users share a cid, the map keeps the later user and the set holds
                        // the cid once.
                        userMap.put(user.getCid(), user);
                    }
                }
                if (callBackJson.has("datas")) {
                    List<IMSession> imSessionList = GsonUtil.getObjects(callBackJson.getJSONArray("datas").toString(), IMSession.class);
                    for (IMSession imSession : imSessionList) {
                        if (otherTeamCids.contains(imSession.getFrom_cid())) {
                            // Removing the cid means a later session with the same from_cid fails
                            // the check above, so at most one session per other-team cid is kept.
                            otherTeamCids.remove(imSession.getFrom_cid());
                            // to_uid is filled from the user whose cid equals the session's
                            // to_cid; if there is no such user, to_uid keeps its parsed value.
                            User u = userMap.get(imSession.getTo_cid());
                            if (u != null) {
                                imSession.setTo_uid(u.getUid());
                            }
                            imSessions.add(imSession);
                        }
                    }
                }
                // The own cid is dropped so that no session is made for the user's own team; if me
                // is null, nothing is removed.
                if (me != null) {
                    otherTeamCids.remove(me.getCid());
                }
                // Example: users with cids A, B and C, one session from A and own cid C leave {B},
                // so SyncCorpInfo is called for B only.
                if (otherTeamCids.isEmpty()) {
                    resultCallback.onSuccess(imSessions);
                } else {
                    // 向 SyncCorpInfo 接口获取剩余团队的企业信息，为其生成会话
                    NativeClient.getInstance().SyncCorpInfo(new ArrayList<>(otherTeamCids).toString(), new ResultCallback<List<CorpInfo>>() {
                        @Override
                        public void onSuccess(List<CorpInfo> result) {
                            // A null or empty company list still reports success, with only the
                            // sessions matched from "datas".
                            if (result != null && !result.isEmpty()) {
                                for (CorpInfo corpInfo : result) {
                                    IMSession imSession = new IMSession();
                                    // Each session made here gets the fixed type and avatar values
                                    // set below, and the company name from CorpInfo.
                                    imSession.setSession_type(8);
                                    User u = userMap.get(corpInfo.getCid());
                                    // A CorpInfo whose cid has no entry in userMap is skipped, so
                                    // every session made here has both to_cid and to_uid.
                                    if (u != null) {
                                        imSession.setTo_cid(u.getCid());
                                        imSession.setTo_uid(u.getUid());
                                        imSession.setName(corpInfo.getName());
                                        imSession.setAvatar("4531617133457709480");
                                        imSessions.add(imSession);
                                    }
                                }
                            }
                            resultCallback.onSuccess(imSessions);
                        }

                        @Override
                        public void onError(ErrorMsg errorMsg) {
                            // 同步企业信息失败则返回原始数据
                            resultCallback.onSuccess(imSessions);
                        }
                    });
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Sessions gathered before the JSON failure are discarded, and the callback
                // receives onError with a null ErrorMsg.
                resultCallback.onError(null);
            }
        }

    }
}
