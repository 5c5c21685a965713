/*
 * Dispatches a system-message read notice on its integer flag to one of four cases, each building
 * its own result and calling one listener method. A missing flag, a flag outside 1 to 4, or a case
 * lacking its required keys calls nothing.
 */
package com.zalmevel.teams.imlib.callbackparser.sys;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.imlib.callback.result.GroupCount;
import com.zalmevel.teams.imlib.callback.result.SysMsgMarkReadByGroupAndTypeResult;
import com.zalmevel.teams.imlib.callback.result.SysMsgMarkReadByMsgIdsResult;
import com.zalmevel.teams.imlib.callback.result.SysMsgMarkReadByTaskIdResult;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.ModuleMsg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息更改成已读通知
 * 
 * @ClassName: NotifySysMsgReadStatusChangedParser
 * 
 */
public class NotifySysMsgReadStatusChangedParser extends CallbackParser {
	@Override
	public void parse(JSONObject jo) throws JSONException, RemoteException {
		super.parse(jo);
		if (jo.has("flag")) {
			int flag = jo.getInt("flag");
			switch (flag) {
			case 1:
				// 按照任务id标记
				if (jo.has("task_id") && jo.has("unread_datas")) {
					String task_id = jo.getString("task_id");
					List<GroupCount> unread_counts = GsonUtil.getObjects(
							jo.getJSONArray("unread_datas").toString(), GroupCount.class);
					SysMsgMarkReadByTaskIdResult sysMsgMarkReadByTaskIdResult = new SysMsgMarkReadByTaskIdResult(
							task_id, unread_counts);
					getReceiveMessageListener().onSysMsgMarkReadByTargetId(sysMsgMarkReadByTaskIdResult);
				}
				break;
			case 2:
				// 按照group标记
				if (jo.has("group")) {
					long groupid = jo.getLong("group");
					// Group id 0 calls onSysMsgAllMarkRead, and count is not read. Otherwise a
					// missing count is passed as 0.
					if (groupid == 0) {
						getReceiveMessageListener().onSysMsgAllMarkRead();
					} else {
						int count = 0;
						if (jo.has("count")) {
							count = jo.getInt("count");
						}
						getReceiveMessageListener().onSysMsgMarkReadByGroup(groupid, count);
					}
				}
				break;
			case 3:
				// 按照group type标记
				if (jo.has("group")) {
					long groupid = jo.getLong("group");
					List<Integer> types = new ArrayList<Integer>();
					if (jo.has("datas")) {
						JSONArray typesJa = jo.getJSONArray("datas");
						JSONObject typeJo;
						// Entries without a type key are skipped, so datas [{type: 3}, {}] gives
						// types [3]. getJSONObject throws if an entry is not an object.
						for (int i = 0; i < typesJa.length(); i++) {
							typeJo = typesJa.getJSONObject(i);
							if (typeJo.has("type")) {
								types.add(typeJo.getInt("type"));
							}
						}
					}

					int count = 0;
					if (jo.has("count")) {
						count = jo.getInt("count");
					}

					SysMsgMarkReadByGroupAndTypeResult result = new SysMsgMarkReadByGroupAndTypeResult(groupid, count,
							types);
					getReceiveMessageListener().onSysMsgMarkReadByGroupAndType(result);
				}
				break;
			case 4:
				if (jo.has("group")) {
					// 按照msgid标记
					long group = jo.getLong("group");
					// As in case 2, group 0 calls onSysMsgAllMarkRead. Otherwise group and count
					// (0 if absent) form a GroupCount, and datas becomes ModuleMsg entries, or an
					// empty list if absent.
					if (group == 0) {
						getReceiveMessageListener().onSysMsgAllMarkRead();
					} else {
						int count = 0;
						if (jo.has("count")) {
							count = jo.getInt("count");
						}
						List<ModuleMsg> datas = new ArrayList<ModuleMsg>();
						if (jo.has("datas")) {
							datas = GsonUtil.getObjects(jo.getJSONArray("datas").toString(), ModuleMsg.class);
						}
						SysMsgMarkReadByMsgIdsResult result = new SysMsgMarkReadByMsgIdsResult(
								new GroupCount(group, count), datas);
						getReceiveMessageListener().onSysMsgMarkReadStatusByMsgIds(result);
					}
				}
				break;
			}
		}
	}
}
