/*
 * Static helpers for the IM client that build JSON request bodies and turn stored messages and
 * sessions into preview text. Previews flow from getSessionSubTitle or getChatMsgBrief into
 * getMsgTxt. getMsgTxt either fills an i18n template loaded from the local IMDatabase, using
 * currentLanguage and the message's key-values, or swaps ":@uid;" mention tokens for names.
 * getMsgAtContent rewrites mention tokens and records the position of each one for display. Other
 * helpers map message and device types to labels.
 */
package com.zalmevel.teams.imlib.common;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.constant.ConversationType;
import com.zalmevel.teams.constant.IMLanguage;
import com.zalmevel.teams.db.IMDatabase;
import com.zalmevel.teams.db.MsgTemplateDao;
import com.zalmevel.teams.db.MsgTemplateEntity;
import com.zalmevel.teams.domain.AtContent;
import com.zalmevel.teams.domain.AtLink;
import com.zalmevel.teams.domain.AtTarget;
import com.zalmevel.teams.domain.ChatTarget;
import com.zalmevel.teams.domain.DefaultKeyValues;
import com.zalmevel.teams.domain.UIMessage;
import com.zalmevel.teams.domain.UISysMessage;
import com.zalmevel.teams.imlib.R;
import com.zalmevel.teams.imlib.SharedPreferencesUtil;
import com.zalmevel.teams.imlib.TalriLiaClient;
import com.zalmevel.teams.imlib.module.Aus;
import com.zalmevel.teams.imlib.module.IMSession;
import com.zalmevel.teams.imlib.module.Msg;
import com.zalmevel.teams.imlib.module.MsgDataValue;
import com.zalmevel.teams.imlib.module.MsgEntity;
import com.zalmevel.teams.imlib.module.MsgTxt;
import com.zalmevel.teams.imlib.module.SysDataValue;
import com.zalmevel.teams.imlib.module.User;
import com.zalmevel.teams.utils.DateTimeUtils;
import com.zalmevel.teams.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMUtils {

	/**
	 * Shared by every template lookup here, so one setCurrentLanguage call changes the language
	 * for all later previews.
	 */
	public static IMLanguage currentLanguage = IMLanguage.zh_cn;
	public static List<Integer> sMsgKindList = new ArrayList<Integer>();

	public static void setCurrentLanguage(IMLanguage language) {
		currentLanguage = language;
	}

	/**
	 * Builds {"users":[{"uid":…,"cid":…},…]}. A null list throws inside the try, so "{}" is
	 * returned.
	 */
	public static <T extends User> String parseUserList2Json(List<T> users) {
		JSONObject object = new JSONObject();

		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject user = null;
			for (int i = 0; i < users.size(); i++) {
				user = new JSONObject();
				user.put("uid", users.get(i).getUid());
				user.put("cid", users.get(i).getCid());
				jsonArray.put(i, user);
			}

			object.put("users", jsonArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/**
	 * Builds {"groups":[{"groupid":…},…]}. Only JSONException is caught here.
	 */
	public static String getGroupIdsJson(List<String> groupIds) {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONArray jsonArray = new JSONArray();
			for (String groupId : groupIds) {
				JSONObject object = new JSONObject();
				object.put("groupid", groupId);
				jsonArray.put(object);
			}
			jsonObject.put("groups", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * Stores each element's toString() as a string element. A null or empty list gives "" rather
	 * than "[]".
	 */
	public static <T> String list2JsonArray(List<T> objects) {
		if (objects != null && !objects.isEmpty()) {
			JSONArray jsonArray = new JSONArray();
			for (T t : objects) {
				jsonArray.put(t.toString());
			}
			return jsonArray.toString();
		} else {
			return "";
		}
	}

	/**
	 * True only when a remind message id is set and is not "0", the remind flag is non-zero and
	 * unread messages remain.
	 */
	public static boolean hasAtMe(IMSession session) {
		return !TextUtils.isEmpty(session.getRemind_msgid()) && !session.getRemind_msgid().equals("0")
				&& session.getRemind_flag() != 0 && session.getUnread_count() > 0;
	}

	/**
	 * For groups other than 103, 104, 108, 109 and 110 that carry a sys entity, the brief is the
	 * entity name with the sender as prefix, e.g. sender "Ann" and name "X" give "Ann: X".
	 * Anything else falls back to the chat brief.
	 */
	public static String getSysMsgBrief(long group, Msg msg) {
		if (!(group == 103L || group == 104L || group == 108L
				|| group == 109L || group == 110L)) {
			SysDataValue sys = msg.getSys();
			if (sys != null) {
				MsgEntity et = sys.getEt();
				if (et != null) {
					String msg_sender_name = getMsgSenderName(msg);
					return (TextUtils.isEmpty(msg_sender_name) ? "" : msg_sender_name + ": ") + (et.getNm());
				}
			}
		}

		return getChatMsgBrief(msg, true);
	}

	/**
	 * Uses the sender name first. If it is empty and both scid and suid are "10000", it uses the
	 * localized helper name. Otherwise it returns "".
	 */
	private static String getMsgSenderName(Msg msg) {
		if (!TextUtils.isEmpty(msg.getSname())) {
			return msg.getSname();
		}
		if ("10000".equals(msg.getScid()) && "10000".equals(msg.getSuid())) {
			return ResourcesUtils.getString(R.string.et_eteams_helper);
		}
		return "";
	}

	/**
	 * 获取消息简要
	 * 
	 * @param isSubTitle
	 *            是否为会话列表副标题s
	 */
	public static String getChatMsgBrief(Msg msg, boolean isSubTitle) {
		// Only the first data value is looked at. A text message in subtitle mode gets a "name: "
		// prefix unless it is revoked, a notification or sent by the login user.
		if (msg != null && msg.getDt() != null && !msg.getDt().isEmpty()) {
			MsgDataValue msgDataValue = msg.getDt().get(0);
			if (msgDataValue != null && msgDataValue.getTxt() != null) {
				return (isSubTitle && !isRevokeMsg(msg) && !isNotificationMsg(msg) && !msg.senderIsMe()
						&& !TextUtils.isEmpty(getMsgSenderName(msg)) ? getMsgSenderName(msg) + ": " : "")
						+ (getMsgTxt(msg));
			}
		}

		// Non-text messages show the type label through the et_msg_preview format. Without a
		// sender name, the generic default string is used.
		if (msg != null && !TextUtils.isEmpty(msg.getSname())) {
			String senderName = msg.getSname();
			return TalriLiaClient.getContext().getString(R.string.et_msg_preview,
					((isSubTitle && !msg.senderIsMe() && !TextUtils.isEmpty(senderName)) ? senderName + ": " : ""),
					MsgTypeS.getTypeString(Integer.valueOf(msg.getType())));
		}
		return ResourcesUtils.getString(R.string.et_msg_default);
	}

	private static boolean isRevokeMsg(Msg msg) {
		return TextUtils.equals(msg.getTypeBak(), String.valueOf(MsgTypeS.revoke));
	}

	private static boolean isNotificationMsg(Msg msg) {
		return TextUtils.equals(msg.getType(), String.valueOf(MsgTypeS.notification));
	}

	/**
	 * 获取会话副标题文本
	 */
	public static String getSessionSubTitle(IMSession session) {
		String title = session.getTitle();
		if (TextUtils.isEmpty(title)) {
			return "";
		}
		Msg msg = GsonUtil.getObject(title, Msg.class);

		// Session type 1 gets no sender prefix, and every other session type gets one.
		return getChatMsgBrief(msg, session.getSession_type() != 1/* 非单聊 */);
	}

	/**
	 * 根据消息JSON获取消息简要
	 */
	public static String getChatMsgBrief(String value_json) {
		Msg msg = GsonUtil.getObject(value_json, Msg.class);
		try {
			// When typeBak parses to a value other than 1, it replaces type so the brief describes
			// the backed-up type. A null or non-numeric typeBak leaves type unchanged.
			int typeBak = Integer.valueOf(msg.getTypeBak());
			if (typeBak != 1) {
				msg.setType(msg.getTypeBak());
			}
		} catch (Exception e) {
		}
		return getChatMsgBrief(msg, true);
	}

	public static String getMsgTxt(Msg msg) {
		// Integer.valueOf throws for a null or non-numeric type. The ".self" template variant is
		// chosen only for the login user's own messages of type 10, 11 or 12.
		int typeInt = Integer.valueOf(msg.getType());
		return getMsgTxt(msg, msg.senderIsMe() && (typeInt == 11 || typeInt == 10 || typeInt == 12));
	}

	public static String getMsgTxt(Msg msg, boolean notifyVoteFile) {
		if (msg != null && msg.getDt() != null && !msg.getDt().isEmpty()) {
			MsgDataValue msgDataValue = msg.getDt().get(0);
			return getMsgTxt(msgDataValue, notifyVoteFile);

		}
		return "";
	}

	public static String getMsgTxt(MsgDataValue dataValue, boolean notifyVoteFile) {
		if (dataValue != null && dataValue.getTxt() != null) {
			MsgTxt txt = dataValue.getTxt();
			String mValue = "";
			// Without both an i18n key and kvs, the raw text is used, with mention tokens replaced
			// when aus is present.
			if (TextUtils.isEmpty(txt.getI18n()) || txt.getKvs() == null) {
				mValue = txt.getV();
				List<Aus> aus = txt.getAus();
				if (aus != null && !aus.isEmpty()) {
					mValue = getAtStringMsg(txt);
				}
			} else {
				MsgTemplateDao dao = IMDatabase.getInstance().msgTemplateDao();
				// With notifyVoteFile the lookup key gains a suffix, e.g. "a.b" becomes
				// "a.b.self".
				MsgTemplateEntity templateEntity = dao.loadTemplateByKey(txt.getI18n() + (notifyVoteFile ? ".self" : ""));
				if (templateEntity != null) {
					mValue = templateEntity.getValue(currentLanguage);
					Map<String, String> kvs = txt.getKvs();
					// Each key is replaced literally in the template. A %TIME% value is parsed as
					// a long and formatted, and if parsing fails the raw value is put in.
					for (Map.Entry<String, String> entry : kvs.entrySet()) {
						String key = entry.getKey();
						String v = entry.getValue();
						try {
							if ("%TIME%".equals(key)) {
								v = DateTimeUtils.getSimpleDateTimeDisplay(Long.valueOf(v));
							}
						} catch (Exception e) {

						}
						mValue = mValue.replace(key, v);
					}
				} else {
					// A missing template falls back to the raw text without mention expansion.
					mValue = txt.getV();
				}
			}

			return mValue;
		}
		return "";
	}

	/**
	 * 获取国际化信息
	 */
	public static String getI18NName(String key) {
		MsgTemplateDao dao = IMDatabase.getInstance().msgTemplateDao();
		MsgTemplateEntity templateEntity = dao.loadTemplateByKey(key);
		if (templateEntity == null) {
			return "";
		}
		return templateEntity.getValue(currentLanguage);
	}

	/**
	 * 消息文本的Content
	 */
	public static AtContent getMsgAtContent(Msg msg) {
		if (msg != null && msg.getDt() != null && !msg.getDt().isEmpty()) {
			MsgDataValue msgDataValue = msg.getDt().get(0);
			if (msgDataValue != null && msgDataValue.getTxt() != null) {
				MsgTxt txt = msgDataValue.getTxt();
				return getMsgAtContent(txt.getV(), txt.getAus());
			}
		}
		return new AtContent("", null);
	}

	/**
	 * 获取At后的Content
	 */
	public static AtContent getMsgAtContent(String content, List<Aus> aus) {
		// 消息原始content

		String msgTxt = content;
		String cid = SharedPreferencesUtil.getLoginCid();

		List<AtLink> atLinks = new ArrayList<AtLink>();
		String pattern_at = "";
		// 解析、遍历aus
		if (aus != null && !aus.isEmpty()) {

			// When ids repeat, the later Aus replaces the earlier one.
			ArrayMap<String, Aus> ausArrayMap = new ArrayMap<String, Aus>();
			for (Aus u : aus) {
				ausArrayMap.put(u.getId(), u);
			}

			// The matcher keeps scanning the original text while msgTxt is rewritten, so every
			// token is still found.
			Matcher m = AT_PATTERN.matcher(msgTxt);
			List<String> ats = new ArrayList<String>();
			List<String> atNames = new ArrayList<String>();

			// 遍历msgTxt中要被@的对象
			while (m.find()) {

				// Strips ":@" and one trailing ';', e.g. ":@7;" gives "7".
				String uid = m.group().substring(2, m.group().length() - 1);
				Aus u = ausArrayMap.get(uid);

				if (u != null) {
					ats.add(uid);

					String name = u.getNm();
					// 如果要@的是所有人，则使用全体成员的名称
					if ("2".equals(u.getT())) {
						name = ResourcesUtils.getString(R.string.et_all_member);
					}
					String AutName = ":@" + uid + ";";
					String AutId = "@" + name + " ";
					// replace changes every occurrence of the token at once, and every later
					// occurrence still adds its own entry.
					msgTxt = msgTxt.replace(AutName, AutId);
					atNames.add(AutId);

					// 拼接RegRex正则表达式
					if (pattern_at.isEmpty()) {
						pattern_at += Pattern.quote("@" + name + " ");
					} else {
						pattern_at += "|" + Pattern.quote("@" + name + " ");
					}
				}

			}

			if (!TextUtils.isEmpty(pattern_at)) {

				// 生成可匹配@的正则表达式
				Pattern pattern = Pattern.compile(pattern_at);
				// 添加AtLink到集合
				Matcher mAtName = pattern.matcher(msgTxt);
				int index = 0;
				// Matches are paired with the recorded mentions in order. A match whose text
				// differs from the next expected name is skipped without advancing, and the loop
				// stops once every mention is paired.
				while (mAtName.find() && index < ats.size()) {
					if (!mAtName.group().equals(atNames.get(index))) {
						continue;
					}
					Aus u = ausArrayMap.get(ats.get(index));
					if (u != null) {
						if ("1".equals(u.getT())) {
							// User mentions without a cid use the login user's cid.
							String localCid = TextUtils.isEmpty(u.getCid()) ? cid : u.getCid();
							AtTarget atUserTarget = AtTarget.getAtUserTarget(localCid, u.getId(), u.getNm());
							atLinks.add(new AtLink(atUserTarget, mAtName.start(), mAtName.end()));
						} else if ("2".equals(u.getT())) {
							AtTarget atAllTarget = AtTarget.getAtAllTarget();
							atLinks.add(new AtLink(atAllTarget, mAtName.start(), mAtName.end()));
						}
					}

					index++;
				}
			}

		}

		return new AtContent(msgTxt, atLinks);
	}

	/**
	 * The lazy group stops at the first ';', and any further ';' characters are part of the match.
	 */
	private static final Pattern AT_PATTERN = Pattern.compile(":@(.*?);+");// 给谁@了

	/**
	 * 获取Msg的@格式String
	 */
	private static String getAtStringMsg(MsgTxt txt) {
		// Unlike getMsgAtContent, this writes "@name" with no trailing space, handles each uid
		// once and records no positions.
		Matcher m = AT_PATTERN.matcher(txt.getV());
		List<String> ats = new ArrayList<String>();

		String atMsg = txt.getV();
		while (m.find()) {

			String uid = m.group().substring(2, m.group().length() - 1);
			if (!ats.contains(uid)) {
				ats.add(uid);
				for (Aus u : txt.getAus()) {
					if (u.getId().equals(uid)) {
						// 找到对应的@对象，替换为名称

						String atName = ":@" + uid + ";";
						String atnewName = "@" + u.getNm();

						atMsg = atMsg.replace(atName, atnewName);
						break;
					}
				}
			}
		}
		return atMsg;
	}

	public static String getSessionTitle(String title) {
		if (title == null) {
			title = "";
		}
		try {

			// Titles starting with "{" are key-value JSON. The value for the current language is
			// used first, then the template for its i18n key. Any failure, such as bad JSON or a
			// missing template, is printed and the raw title is returned.
			if (title.startsWith("{")) {
				DefaultKeyValues entity = GsonUtil.getObject(title, DefaultKeyValues.class);
				String nullable = entity.getDefaultX().getCurrentNullable();
				if (TextUtils.isEmpty(nullable)) {
					// 如果当前语言无法获取，则从消息模板中读取
					return IMDatabase.getInstance().msgTemplateDao().loadTemplateByKey(entity.getI18n())
							.getValue(currentLanguage);
				} else {
					return nullable;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return title;
	}

	public static String getReplyContent(int messageType, String content) {
		// Types 1 and 12 are quoted as they are, and any other type becomes its label in brackets.
		if (messageType == 1 || messageType == 12) {
			return content;
		}
		return String.format("[%s]", ResourcesUtils.getTypeString(messageType));
	}

	/**
	 * 获取会话副标题
	 */
	public static String getConversationSubTitle(UIMessage uiMessage, ChatTarget target) {
		String subTitle = "";

		// 群聊需要为会话副标题做个人名称前缀
		if (target.getConversationType() == ConversationType.GROUP && !uiMessage.sender.isLoginUser()) {
			subTitle = uiMessage.sender.getName() + ": ";
		}

		// Types 14 and 11 never get the prefix, and type 10 uses the withdraw text instead.
		if (uiMessage.messageType == 14 || uiMessage.messageType == 11) {
			return uiMessage.content;
		}

		if (uiMessage.messageType == 1 || uiMessage.messageType == 12) {
			return subTitle + uiMessage.content;
		}

		if (uiMessage.messageType == 10) {
			return ResourcesUtils.getString(R.string.et_someone_withdraw_msg,
					uiMessage.sender.isLoginUser() ? ResourcesUtils.getString(R.string.et_p_revoke)
							: uiMessage.sender.getName());
		}

		return ResourcesUtils.getString(R.string.et_msg_preview, subTitle,
				ResourcesUtils.getTypeString(uiMessage.messageType));
	}

	/**
	 * For groups 1 and 101 with handleStatus 2, group 101 shows subTitle and group 1 shows
	 * content. Otherwise these groups show title followed by subTitle. Every other group shows
	 * "sender:" followed by the title, or by the content when the title is empty.
	 */
	public static String getConversationSubTitle(final UISysMessage message) {

		if (message.group == 1L || message.group == 101L) {
			if (message.handleStatus == 2) {
				if (message.group == 101L) {
					return message.subTitle;
				}
				return message.content;
			}
			return message.title + message.subTitle;
		}
		if (TextUtils.isEmpty(message.title)) {
			return message.sender.getName() + ":" + message.content;
		}
		return message.sender.getName() + ":" + message.title;
	}

	/**
	 * Maps codes 0 to 9 to labels, and any other code returns null.
	 */
	public static String getDeviceTypeTxt(int device_type) {
		switch (device_type) {
		case 0:
			return "PC";
		case 1:
			return "ANDROID";
		case 2:
			return "IPHONE";
		case 3:
			return "IPAD";
		case 4:
			return "API";
		case 5:
			return "WEB";
		case 6:
			return "MOB_WEB";
		case 7:
			return "MAC";
		case 8:
			return "MC_MOBILE";
		case 9:
			return "NEW_PC";
		default:
			return null;
		}
	}

}
