/*
 * Builds outgoing chat messages for one fixed sender, whose ids and display name are given at
 * construction. createMsg reads the numeric kind of a MsgObject and dispatches to a private
 * builder, which fills a Msg body with one MsgDataValue payload. It then wraps that body in a
 * Message envelope addressed either to a peer or to a group. Reply or quote data and extras are
 * attached afterward. In group chats, the sender name comes from the cached group anonymous
 * profile when one exists. createWithdrawMsg is separate from this flow and returns a JSON string
 * instead of a Message.
 */
package com.zalmevel.teams.imlib.common;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.constant.ConversationType;
import com.zalmevel.teams.domain.AtLink;
import com.zalmevel.teams.domain.AtTarget;
import com.zalmevel.teams.domain.ChatTarget;
import com.zalmevel.teams.domain.MsgObject;
import com.zalmevel.teams.domain.UIMessage;
import com.zalmevel.teams.imlib.R;
import com.zalmevel.teams.imlib.module.Anonymous;
import com.zalmevel.teams.imlib.module.Aus;
import com.zalmevel.teams.imlib.module.Message;
import com.zalmevel.teams.imlib.module.Msg;
import com.zalmevel.teams.imlib.module.MsgDataValue;
import com.zalmevel.teams.imlib.module.MsgEntity;
import com.zalmevel.teams.imlib.module.MsgFile;
import com.zalmevel.teams.imlib.module.MsgImg;
import com.zalmevel.teams.imlib.module.MsgLocation;
import com.zalmevel.teams.imlib.module.MsgMedia;
import com.zalmevel.teams.imlib.module.MsgTxt;
import com.zalmevel.teams.imlib.module.MsgVideo;
import com.zalmevel.teams.imlib.module.Rmsg;
import com.zalmevel.teams.imlib.module.User;
import com.zalmevel.teams.utils.CacheUtils;
import com.zalmevel.teams.utils.ResourcesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

public class MessageCreator {
	private String sUid;
	private String sCid;
	private String sName;

	/**
	 * All three sender values are required; an empty or null value in any of them fails fast, so
	 * every builder below can rely on them being set.
	 */
	public MessageCreator(String sUid, String sCid, String sName) {
		if (TextUtils.isEmpty(sUid) || TextUtils.isEmpty(sCid)
				|| TextUtils.isEmpty(sName)) {
			throw new IllegalArgumentException("null params");
		}
		this.sUid = sUid;
		this.sCid = sCid;
		this.sName = sName;
	}

	/**
	 * Only group conversations can replace the name, and only when the cache holds an anonymous
	 * profile for that group; every other case falls back to the constructor's name.
	 */
	private String getSenderName(ChatTarget target) {
		if (target.getConversationType() == ConversationType.GROUP) {
			Anonymous anonymous = CacheUtils.getCachedGroupAnonymous(target
					.getGroupId());
			if (anonymous != null) {
				return anonymous.getName();
			}
		}
		return sName;
	}

	/**
	 * Checks only the cache entry for the target's group id, so each builder marks the message
	 * with display "1" whenever that entry is present.
	 */
	private boolean anonymousEnabled(ChatTarget target) {
		return CacheUtils.getCachedGroupAnonymous(target.getGroupId()) != null;
	}

	/**
	 * Returns null when the kind matches no case below, because msg stays null and the envelope is
	 * never built.
	 */
	public Message createMsg(String cliMsgId, ChatTarget chatTarget,
			MsgObject message) {
		Msg msg = null;
		int msgType = message.getMsgType();
		switch (msgType) {
		case 1001:
			msg = createTxtMsg(chatTarget, message.getContent(),
					null, message.getMsgType());
			break;
		case 1002:
			msg = createTxtMsg(chatTarget, message.getContent(),
					message.getAtTargetList(), message.getMsgType());
			break;
		case 2001:
			msg = createImgMsg(chatTarget, message);
			break;
		case 3001:
			msg = createVoiceMsg(chatTarget, message);
			break;
		case 4001:
			msg = createFileMsg(chatTarget, message);
			break;
		case 8000:
			msg = createEntityMsg(chatTarget, message.getEntityId(),
					message.getEntityName(), message.getModuleName(),
					message.getImType());
			break;
		case 5001:
			msg = createLocationMsg(chatTarget, message.getName(),
					message.getAddr(), message.getLat(), message.getLng(),
					message.getCoordType());
			break;
		case 6001:
			msg = createMediaMsg(chatTarget, message);
			break;
		case 7000:
			msg = createShakeMsg();
			break;
		}
		// The envelope carries the same kind number as the request, while the body keeps the
		// shorter type code chosen by its builder.
		if (msg != null) {
			Message result = null;
			Message returnMsg = new Message();
			returnMsg.setCli_msgid(cliMsgId);
			returnMsg.setFrom_uid(sUid);
			returnMsg.setFrom_cid(sCid);
			returnMsg.setKind(message.getMsgType());
			returnMsg.setMsgO(msg);
			// Time is stored in whole seconds, for example 1700000000123 ms becomes 1700000000.
			returnMsg.setMsgtime(System.currentTimeMillis() / 1000);
			// A conversation type that is neither private, helper nor group leaves result null, so
			// the call returns null even though the body was built.
			if (chatTarget.getConversationType() == ConversationType.PRIVATE
					|| chatTarget.getConversationType() == ConversationType.HELPER) {
				returnMsg.setTo_cid(chatTarget.getrCid());
				returnMsg.setTo_uid(chatTarget.getrUid());
				result = returnMsg;
			} else if (chatTarget.getConversationType() == ConversationType.GROUP) {
				returnMsg.setGroup_id(chatTarget.getGroupId());
				result = returnMsg;
			}
			// A reply takes precedence, so when both are present the quoted message is ignored.
			if (message.getReplyMsg() != null) {
				msg.setRmsg(createReplyMsg(message.getReplyMsg()));
			} else if (message.getRefMsg() != null) {
				msg.setRef(createQuoteMsg(message.getRefMsg()));
			}
			msg.setExt(message.getExtra());
			return result;
		}
		return null;
	}

	/**
	 * 根据图片路径获取图片的宽高（width,height）
	 * 
	 * @param imagePath
	 *            图片路径
	 * @return WH数组 {@code int[width, height]}
	 */
	private static int[] getImageWidthHeight(String imagePath) {
		// With inJustDecodeBounds set, only the header is read, so no pixel memory is allocated
		// and decodeFile's return value can be ignored; the sizes land in outWidth and outHeight.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		return new int[] { options.outWidth, options.outHeight };
	}

	/**
	 * 根据视频路径获取视频信息（width,height,duration）
	 * 
	 * @param videoPath
	 *            视频路径
	 * @return WHD数组 {@code int[width, height, duration(millis)]}
	 */
	@SneakyThrows
	private static int[] getMediaMetadata(String videoPath) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
		retriever.setDataSource(videoPath);
		int width = Integer.valueOf(retriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
		int height = Integer
				.valueOf(retriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
		int duration = Integer.valueOf(retriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		return new int[] { width, height, duration };
		} finally {
		retriever.release();
		}
	}

	private Msg createTxtMsg(ChatTarget chatTarget, String content,
			List<AtTarget> atTargetList, int kind) {
		Msg returnMsg = new Msg();
		// The body type is the thousands digit of the kind, for example 1001 and 1002 both give
		// "1".
		returnMsg.setType(String.valueOf(kind / 1000));
		returnMsg.setScid(this.sCid);
		returnMsg.setSuid(this.sUid);
		if (anonymousEnabled(chatTarget)) {
			returnMsg.setDisplay("1");
		}
		returnMsg.setSname(getSenderName(chatTarget));
		MsgTxt msgTxt = new MsgTxt(content);
		// No placeholder map is used for plain text; mentions are attached only when a list is
		// passed, which createMsg does for kind 1002.
		msgTxt.setKvs(null);
		if (atTargetList != null) {
			ArrayList<Aus> atUserL = new ArrayList<>();
			for (AtTarget atTarget : atTargetList) {
				atUserL.add(new Aus(atTarget.uid, atTarget.cid,
						atTarget.name, atTarget.type));
			}
			msgTxt.setAus(atUserL);
		}

		MsgDataValue dt = new MsgDataValue();
		dt.setTxt(msgTxt);
		List<MsgDataValue> dtL = new ArrayList<>();
		dtL.add(dt);
		returnMsg.setDt(dtL);

		return returnMsg;
	}

	private Msg createImgMsg(ChatTarget chatTarget, MsgObject msgObject) {
		MsgImg msgImg = null;
		File file = msgObject.getFile();
		Msg returnMsg = new Msg();
		returnMsg.setType(String.valueOf(MsgTypeS.img));
		returnMsg.setScid(this.sCid);
		returnMsg.setSuid(this.sUid);
		if (anonymousEnabled(chatTarget)) {
			returnMsg.setDisplay("1");
		}
		// A local file gives a fresh upload whose size is measured here; without a file, the
		// values already stored in the MsgObject are reused along with its remote file id.
		if (file != null) {
			int[] wh = getImageWidthHeight(file.getPath());
			int w = wh[0];
			int h = wh[1];
			// Fits the preview into a 200x200 box while keeping the aspect ratio, with integer
			// division. For example, 800x600 gives 200x150. For 300x900, the first step gives
			// 200x600 and the second gives 66x200.
			if (w > 200) {
				h = h * 200 / w;
				w = 200;
			}
			if (h > 200) {
				w = w * 200 / h;
				h = 200;
			}
			msgImg = new MsgImg("", "" + file.length(), w + "", h + "");
			returnMsg.setLocalPath(file.getPath());
		} else {
			msgImg = new MsgImg("", "" + msgObject.getFileLength(),
					msgObject.getWidth() + "", msgObject.getHeight() + "");
			msgImg.setSrc(msgObject.getFileId());
		}
		returnMsg.setSname(getSenderName(chatTarget));
		returnMsg.setStatus(Msg.Status.SENDING);
		MsgDataValue msgDataVal = new MsgDataValue();
		msgDataVal.setImg(msgImg);
		List<MsgDataValue> dataVals = new ArrayList<>();
		dataVals.add(msgDataVal);
		returnMsg.setDt(dataVals);
		return returnMsg;
	}

	/**
	 * Same sizing as an image message, but typed as text-and-image and always built from a local
	 * file.
	 */
	private Msg createTxtImgMsg(ChatTarget chatTarget, File file) {
		int[] wh = getImageWidthHeight(file.getPath());
		int w = wh[0];
		int h = wh[1];
		if (w > 200) {
			h = h * 200 / w;
			w = 200;
		}
		if (h > 200) {
			w = w * 200 / h;
			h = 200;
		}
		MsgImg msgImg = new MsgImg("", "" + file.length(), w + "", h + "");
		Msg returnMsg = new Msg();
		returnMsg.setType(String.valueOf(MsgTypeS.txt_img));
		returnMsg.setScid(this.sCid);
		returnMsg.setSuid(this.sUid);
		if (anonymousEnabled(chatTarget)) {
			returnMsg.setDisplay("1");
		}
		returnMsg.setSname(getSenderName(chatTarget));
		returnMsg.setLocalPath(file.getPath());
		returnMsg.setStatus(Msg.Status.SENDING);
		MsgDataValue msgDataVal = new MsgDataValue();
		msgDataVal.setImg(msgImg);
		List<MsgDataValue> dataVals = new ArrayList<>();
		dataVals.add(msgDataVal);
		returnMsg.setDt(dataVals);
		return returnMsg;
	}

	private Msg createMediaMsg(ChatTarget chatTarget, MsgObject msgObject) {
		MsgMedia msgMedia;
		File file = msgObject.getFile();
		Msg returnMsg = new Msg();
		returnMsg.setType(String.valueOf(MsgTypeS.media));
		returnMsg.setScid(this.sCid);
		returnMsg.setSuid(this.sUid);
		if (anonymousEnabled(chatTarget)) {
			returnMsg.setDisplay("1");
		}
		returnMsg.setSname(getSenderName(chatTarget));
		if (file != null) {
			int[] whd = getMediaMetadata(file.getPath());
			int w = whd[0];
			int h = whd[1];
			if (w > 200) {
				h = h * 200 / w;
				w = 200;
			}
			if (h > 200) {
				w = w * 200 / h;
				h = 200;
			}
			// Duration is converted from milliseconds to whole seconds, for example 12500 becomes
			// "12", whereas the remote branch passes the stored duration unchanged.
			msgMedia = new MsgMedia("" + file.length(), w + "", h + "",
					whd[2] / 1000 + "");
			// The extension is taken from the path text, so a name with no recognised extension
			// gives an empty or null value.
			String ext = MimeTypeMap.getFileExtensionFromUrl(file.toString());
			msgMedia.setExt(ext);
			msgMedia.setNm(file.getName());
			returnMsg.setLocalPath(file.getPath());
		} else {
			msgMedia = new MsgMedia("" + msgObject.getFileLength(),
					msgObject.getWidth() + "", msgObject.getHeight() + "",
					msgObject.getDuration() + "");
			msgMedia.setExt(msgObject.getExtension());
			msgMedia.setSrc(msgObject.getFileId());
		}
		returnMsg.setStatus(Msg.Status.SENDING);
		MsgDataValue msgDataVal = new MsgDataValue();
		msgDataVal.setMedia(msgMedia);
		List<MsgDataValue> dataVals = new ArrayList<>();
		dataVals.add(msgDataVal);
		returnMsg.setDt(dataVals);
		return returnMsg;
	}

	private Msg createVoiceMsg(ChatTarget chatTarget, MsgObject msgObject) {
		MsgVideo msgVideo;
		File file = msgObject.getFile();
		Msg returnMsg = new Msg();
		returnMsg.setType(String.valueOf(MsgTypeS.voice));
		if (file != null) {
			// The duration is multiplied by 1000 as a long, so a large int value cannot overflow
			// before it is turned into text.
			msgVideo = new MsgVideo(file.getName(), "", "", file.length()
					+ "", msgObject.getDuration() * 1000L + "");
			returnMsg.setLocalPath(file.getPath());
		} else {
			msgVideo = new MsgVideo(msgObject.getFileName(), "",
					msgObject.getFileId(), "" + msgObject.getFileLength(),
					msgObject.getDuration() * 1000L + "");
		}
		returnMsg.setStatus(Msg.Status.SENDING);
		returnMsg.setScid(this.sCid);
		returnMsg.setSuid(this.sUid);
		if (anonymousEnabled(chatTarget)) {
			returnMsg.setDisplay("1");
		}
		returnMsg.setSname(getSenderName(chatTarget));
		MsgDataValue msgDataVal = new MsgDataValue();
		msgDataVal.setVideo(msgVideo);
		List<MsgDataValue> dataVals = new ArrayList<>();
		dataVals.add(msgDataVal);
		returnMsg.setDt(dataVals);
		return returnMsg;
	}

	private Msg createFileMsg(ChatTarget chatTarget, MsgObject msgObject) {
		MsgFile msgFile;
		File file = msgObject.getFile();
		Msg returnMsg = new Msg();
		if (file != null) {
			msgFile = new MsgFile(file.getName(), "", "", "", file.length()
					+ "", "");
			returnMsg.setLocalPath(file.getPath());
		} else {
			// The remote file id is passed in two of the constructor positions, while a local file
			// leaves both empty until upload.
			msgFile = new MsgFile(msgObject.getFileName(), "",
					msgObject.getFileId(), msgObject.getFileId(),
					msgObject.getFileLength() + "", "");

		}
		returnMsg.setType(String.valueOf(MsgTypeS.file));
		returnMsg.setScid(this.sCid);
		returnMsg.setSuid(this.sUid);
		if (anonymousEnabled(chatTarget)) {
			returnMsg.setDisplay("1");
		}
		returnMsg.setSname(getSenderName(chatTarget));
		MsgDataValue msgDataVal = new MsgDataValue();
		msgDataVal.setFile(msgFile);
		List<MsgDataValue> dataVals = new ArrayList<>();
		dataVals.add(msgDataVal);
		returnMsg.setDt(dataVals);
		return returnMsg;
	}

	private Msg createLocationMsg(ChatTarget chatTarget, String name,
			String addr, double lat, double lng, String coordType) {
		// Coordinates become text through double concatenation, for example 31.2 becomes "31.2".
		MsgLocation msgLocation = new MsgLocation(name, addr, lat + "", lng
				+ "", coordType);
		Msg returnMsg = new Msg();
		returnMsg.setType(String.valueOf(MsgTypeS.location));
		returnMsg.setScid(this.sCid);
		returnMsg.setSuid(this.sUid);
		if (anonymousEnabled(chatTarget)) {
			returnMsg.setDisplay("1");
		}
		returnMsg.setSname(getSenderName(chatTarget));
		MsgDataValue msgDataVal = new MsgDataValue();
		msgDataVal.setLocation(msgLocation);
		// Adds a readable text line built from the address beside the location payload.
		MsgTxt msgTxt = new MsgTxt();
		msgTxt.setV(ResourcesUtils.getString(R.string.et_location_is, addr));
		msgDataVal.setTxt(msgTxt);
		List<MsgDataValue> dataVals = new ArrayList<>();
		dataVals.add(msgDataVal);
		returnMsg.setDt(dataVals);
		return returnMsg;
	}

	/**
	 * Unlike the other builders, this one uses the given name as sender name and returns
	 * serialized JSON rather than an envelope.
	 */
	public String createWithdrawMsg(ChatTarget target, String name) {
		Msg msg = new Msg();
		msg.setType(String.valueOf(MsgTypeS.revoke));
		msg.setScid(this.sCid);
		msg.setSuid(this.sUid);
		List<MsgDataValue> dts = new ArrayList<>();
		MsgDataValue dt = new MsgDataValue();
		MsgTxt txt = new MsgTxt();
		String content = ResourcesUtils.getString(
				R.string.et_someone_withdraw_msg, name);
		Map<String, String> kvs = new HashMap<>();
		if (anonymousEnabled(target)) {
			msg.setDisplay("1");
		}
		msg.setSname(name);
		// The name is also supplied under the %NAME% key, together with an i18n key, so receivers
		// can rebuild the text from a template rather than use the prebuilt string.
		kvs.put("%NAME%", name);
		txt.setKvs(kvs);
		txt.setI18n("im.chat.b");
		txt.setV(content);
		dt.setTxt(txt);
		dts.add(dt);
		msg.setDt(dts);
		return GsonUtil.toJson(msg);
	}

	/**
	 * Takes no chat target, so anonymous display is never applied and the constructor's name is
	 * always used.
	 */
	private Msg createShakeMsg() {
		Msg msg = new Msg();
		msg.setScid(this.sCid);
		msg.setSuid(this.sUid);
		msg.setType(String.valueOf(MsgTypeS.shake));
		msg.setSname(this.sName);
		MsgTxt txt = new MsgTxt(ResourcesUtils.getString(
				R.string.et_someone_send_shake, this.sName));
		MsgDataValue dtv = new MsgDataValue();
		Map<String, String> kvs = new HashMap<>();
		kvs.put("%NAME%", this.sName);
		txt.setKvs(kvs);
		txt.setI18n("im.chat.sk");
		dtv.setTxt(txt);
		List<MsgDataValue> dts = new ArrayList<>();
		dts.add(dtv);
		msg.setDt(dts);
		return msg;
	}

	private Msg createEntityMsg(ChatTarget chatTarget, String entityId,
			String entityName, String moduleName, long imType) {
		MsgEntity me = new MsgEntity(entityId, entityName, moduleName, imType);
		// The same imType is given to the constructor and again through setEtype.
		me.setEtype(imType);
		Msg msg = new Msg();
		msg.setType(String.valueOf(MsgTypeS.entity));
		msg.setScid(this.sCid);
		msg.setSuid(this.sUid);
		if (anonymousEnabled(chatTarget)) {
			msg.setDisplay("1");
		}
		msg.setSname(getSenderName(chatTarget));
		msg.setStatus(Msg.Status.SENDING);
		MsgDataValue msgDataVal = new MsgDataValue();
		msgDataVal.setEntity(me);
		List<MsgDataValue> dataVals = new ArrayList<>();
		dataVals.add(msgDataVal);
		msg.setDt(dataVals);
		return msg;
	}

	private static Rmsg createReplyMsg(UIMessage replyMsg) {
		Rmsg rmsg = new Rmsg();
		rmsg.setId(replyMsg.id);
		rmsg.setT(String.valueOf(replyMsg.messageType));
		rmsg.setTime(replyMsg.time);
		rmsg.setFname(replyMsg.sender.getName());
		rmsg.setFuser(new User(replyMsg.sender.getCid(), replyMsg.sender
				.getUid()));
		// Only type-1 text with mention links is rewritten; every other message gets its preview
		// from IMUtils.getReplyContent.
		if (replyMsg.messageType == 1 && replyMsg.atLinkList != null
				&& !replyMsg.atLinkList.isEmpty()) {
			ArrayList<Aus> aus = new ArrayList<>();
			StringBuilder rconSb = new StringBuilder();
			String content = replyMsg.content;
			int pre = 0;
			AtLink atLink;
			// Each link's span from start to end is replaced with ":@uid; " and the text between
			// links is kept. For example, "hi @Ann ok" with a link at 3 to 7 and uid u1 becomes
			// "hi :@u1;  ok". Links must be in ascending order and lie inside the content, or
			// substring throws.
			for (int i = 0; i < replyMsg.atLinkList.size(); i++) {
				atLink = replyMsg.atLinkList.get(i);
				AtTarget at = atLink.atTarget;
				if (atLink.start > pre) {
					rconSb.append(content.substring(pre, atLink.start));
				}
				pre = atLink.end;
				rconSb.append(":");
				rconSb.append("@");
				rconSb.append(at.uid);
				Aus as = new Aus(at.uid, at.cid, at.name,
						at.type);
				aus.add(as);
				rconSb.append("; ");
			}
			// Appends whatever text follows the last link.
			if (pre < replyMsg.content.length()) {
				rconSb.append(content.substring(pre,
						replyMsg.content.length()));
			}
			String rconC = rconSb.toString();
			rmsg.setRcon(rconC);
			rmsg.setAus(aus);
		} else {
			rmsg.setRcon(IMUtils.getReplyContent(replyMsg.messageType,
					replyMsg.content));
		}
		return rmsg;
	}

	/**
	 * Builds the same preview as createReplyMsg, with f additionally set to "0".
	 */
	private static Rmsg createQuoteMsg(UIMessage refMsg) {
		Rmsg rmsg = new Rmsg();
		rmsg.setId(refMsg.id);
		rmsg.setF(0 + "");
		rmsg.setT(String.valueOf(refMsg.messageType));
		rmsg.setTime(refMsg.time);
		rmsg.setFname(refMsg.sender.getName());
		rmsg.setFuser(new User(refMsg.sender.getCid(), refMsg.sender.getUid()));
		if (refMsg.messageType == 1 &&
				refMsg.atLinkList != null
				&& !refMsg.atLinkList.isEmpty()) {
			ArrayList<Aus> aus = new ArrayList<>();
			StringBuilder rconSb = new StringBuilder();
			String content = refMsg.content;
			int pre = 0;
			AtLink atLink;
			for (int i = 0; i < refMsg.atLinkList.size(); i++) {
				atLink = refMsg.atLinkList.get(i);
				AtTarget at = atLink.atTarget;
				if (atLink.start > pre) {
					rconSb.append(content.substring(pre, atLink.start));
				}
				pre = atLink.end;
				rconSb.append(":");
				rconSb.append("@");
				rconSb.append(at.uid);
				Aus as = new Aus(at.uid, at.cid, at.name,
						at.type);
				aus.add(as);
				rconSb.append("; ");
			}
			if (pre < refMsg.content.length()) {
				rconSb.append(content.substring(pre,
						refMsg.content.length()));
			}
			String rconC = rconSb.toString();
			rmsg.setRcon(rconC);
			rmsg.setAus(aus);
		} else {
			rmsg.setRcon(IMUtils.getReplyContent(refMsg.messageType,
					refMsg.content));
		}
		return rmsg;
	}
}
