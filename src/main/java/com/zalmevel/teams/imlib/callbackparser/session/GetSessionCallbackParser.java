package com.zalmevel.teams.imlib.callbackparser.session;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.NativeClient;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.ErrorMsg;
import com.zalmevel.teams.imlib.module.IMSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description GetSession 回调解析<br/>
 * 回调的数据有可能是空的，空的回调也要处理<br/>
 * 所有弱联会话合并为最新的一条，并聚合其他团队会话的未读数
 */
public class GetSessionCallbackParser extends CallbackParser {
    /**
     * One comparator instance is shared by all sorts done by this parser.
     */
    private OtherTeamSessionComparator otherTeamSessionComparator = new OtherTeamSessionComparator();

    @Override
    public void parse(JSONObject callBackJson) throws JSONException, RemoteException {
        super.parse(callBackJson);
        if (!(callback instanceof ResultCallback)) {
            WLog.e("callback 提取错误: "
                    + (callback == null ? "callback is null" : callback.toString()));
            return;
        }
        WLog.d(TAG, "---> GetSession -> parse");
        final ResultCallback resultCallback = (ResultCallback) callback;
        // Only code 0 is handled as success here. Every other code, including 10003, goes to
        // onError.
        if (errorMsg.getErrorCode() == 0) {
            List<IMSession> imSessions = new ArrayList<>();
            try {
                // If there is no "datas", an empty list is still reported through onSuccess (see
                // the else branch).
                if (callBackJson.has("datas") && (errorMsg.getErrorCode() == 0 || errorMsg.getErrorCode() == 10003)) {
                    imSessions.addAll(GsonUtil.getObjects(callBackJson.getJSONArray("datas").toString(), IMSession.class));
                    final List<IMSession> imSessionList = new ArrayList<>(); // 所有非弱联会话都放在这
                    IMSession otherTeamSession = null; // 最新的一条弱联会话
                    for (IMSession imSession : imSessions) {
                        // All sessions from cid "10000" and uid "10001" collapse into one, the one
                        // with the largest update_tm. On equal times the earlier one in the list
                        // is kept.
                        if ("10000".equals(imSession.getFrom_cid()) && "10001".equals(imSession.getFrom_uid())) {
                            if (otherTeamSession == null) {
                                otherTeamSession = imSession;
                            } else {
                                if (otherTeamSession.getUpdate_tm() < imSession.getUpdate_tm()) {
                                    otherTeamSession = imSession;
                                }
                            }
                        } else {
                            imSessionList.add(imSession);
                        }
                    }
                    if (otherTeamSession == null) {
                        resultCallback.onSuccess(imSessionList);
                    } else {
                        // The merged session goes last. The same object is modified in the
                        // callback below, so the list it sits in sees the new unread count, name
                        // and title.
                        imSessionList.add(otherTeamSession);
                        final IMSession finalOtherTeamSession = otherTeamSession;
                        NativeClient.getInstance().GetCorpSessionList(new ResultCallback<List<IMSession>>() {
                            @Override
                            public void onSuccess(List<IMSession> result) {
                                if (result == null || result.isEmpty()) {
                                    // 如果是空的则也返回
                                    resultCallback.onSuccess(imSessionList);
                                } else {
                                    // The list is sorted newest first, so result.get(0) is the
                                    // most recently updated session, and its name and title are
                                    // copied.
                                    Collections.sort(result, otherTeamSessionComparator);
                                    // 聚合数据
                                    int unread = 0;
                                    for (IMSession imSession : result) {
                                        unread += imSession.getUnread_count();
                                    }
                                    IMSession first = result.get(0);
                                    finalOtherTeamSession.setUnread_count(unread);
                                    finalOtherTeamSession.setName(first.getName());
                                    finalOtherTeamSession.setTitle(first.getTitle());
                                    // The merged session's type becomes 5 only when corp sessions
                                    // came back. With an empty result its fields stay as parsed.
                                    finalOtherTeamSession.setSession_type(5);
                                    resultCallback.onSuccess(imSessionList);
                                }

                            }

                            @Override
                            public void onError(ErrorMsg errorMsg) {

                            }
                        });
                    }
                } else {
                    resultCallback.onSuccess(imSessions);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                resultCallback.onError(null);
            }
        } else {
            resultCallback.onError(errorMsg);
        }

    }

    /**
     * This orders sessions by descending update_tm. Long.compare avoids the overflow that
     * subtracting two longs could cause.
     */
    public static class OtherTeamSessionComparator implements Comparator<IMSession> {
        @Override
        public int compare(IMSession o1, IMSession o2) {
            return Long.compare(o2.getUpdate_tm(), o1.getUpdate_tm());
        }
    }


}
