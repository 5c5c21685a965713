/*
 * Converts instant-messaging protocol records into UI models for chat bubbles, system
 * notifications and search results. transformMessage handles chat messages: it picks the sender,
 * attaches a reply or reference preview, settles the final message type and then fills
 * type-specific fields from the first data value. transformSysMessage handles system
 * notifications: it places title, subtitle, content and message text according to the notification
 * group, and resolves link URLs and module names through the local sys-type and message-template
 * tables. The held Context is used only for string and resource lookups. Each list method maps its
 * items in order, and only the search-session list drops items that cannot be mapped.
 */
package com.zalmevel.teams.domain.mapper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zalmevel.teams.db.IMDatabase;
import com.zalmevel.teams.db.MsgTemplateEntity;
import com.zalmevel.teams.db.SysTypeEntity;
import com.zalmevel.teams.domain.AtContent;
import com.zalmevel.teams.domain.ChatTarget;
import com.zalmevel.teams.domain.ImEntity;
import com.zalmevel.teams.domain.UIMessage;
import com.zalmevel.teams.domain.UIReplyMessage;
import com.zalmevel.teams.domain.UISearchSessionItem;
import com.zalmevel.teams.domain.UISysMessage;
import com.zalmevel.teams.domain.UserInfo;
import com.zalmevel.teams.imlib.R;
import com.zalmevel.teams.imlib.TalriLiaClient;
import com.zalmevel.teams.imlib.common.IMUtils;
import com.zalmevel.teams.imlib.module.Aus;
import com.zalmevel.teams.imlib.module.Message;
import com.zalmevel.teams.imlib.module.ModDataValue;
import com.zalmevel.teams.imlib.module.Msg;
import com.zalmevel.teams.imlib.module.MsgDataValue;
import com.zalmevel.teams.imlib.module.MsgEntity;
import com.zalmevel.teams.imlib.module.MsgFile;
import com.zalmevel.teams.imlib.module.MsgImg;
import com.zalmevel.teams.imlib.module.MsgLocation;
import com.zalmevel.teams.imlib.module.MsgMedia;
import com.zalmevel.teams.imlib.module.MsgTl;
import com.zalmevel.teams.imlib.module.MsgTxt;
import com.zalmevel.teams.imlib.module.MsgVideo;
import com.zalmevel.teams.imlib.module.Operator;
import com.zalmevel.teams.imlib.module.Rmsg;
import com.zalmevel.teams.imlib.module.SearchMsgItem;
import com.zalmevel.teams.imlib.module.SearchSessionItem;
import com.zalmevel.teams.imlib.module.SysDataValue;
import com.zalmevel.teams.imlib.module.SysMsgType;
import com.zalmevel.teams.imlib.module.User;
import com.zalmevel.teams.imlib.module.UserDetail;
import com.zalmevel.teams.utils.CacheUtils;
import com.zalmevel.teams.utils.ResourcesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageMapper {

    /**
     * Supplies the localized helper name and the entity type labels. It is set once by the
     * constructor and never reassigned.
     */
    private Context context;

    public MessageMapper(Context context) {
        this.context = context;
    }

    /**
     * Builds a chat bubble model in four steps: header fields first, then the sender and portrait,
     * then the reply or reference preview, then the content fields for the resolved type. Content
     * comes only from the first entry of the payload's data list.
     */
    public UIMessage transformMessage(Message message) {
        UIMessage uiMessage = new UIMessage();
        Msg msgO = message.getMsgO();
        uiMessage.id = message.getSer_msgid();
        uiMessage.oldId = message.getCli_msgid();
        uiMessage.nextId = message.getNext_id();
        // Only a display flag of exactly "1" marks the message as anonymous, so null or any other
        // value gives false.
        uiMessage.anonymous = "1".equals(msgO.getDisplay());
        // Protocol time is in seconds and the UI uses milliseconds, so 1500 becomes 1500000.
        uiMessage.time = message.getMsgtime() * 1000L;
        uiMessage.extra = msgO.getExt();
        String cid;
        String uid;
        //没有from_cid或from_uid时使用msgO中的发送者
        if (TextUtils.isEmpty(message.getFrom_cid()) || TextUtils.isEmpty(message.getFrom_uid())) {
            cid = msgO.getScid();
            uid = msgO.getSuid();
        } else {
            cid = message.getFrom_cid();
            uid = message.getFrom_uid();
        }
        // A null payload sender name becomes an empty string before it reaches UserInfo.
        String senderName = msgO.getSname() == null ? "" : msgO.getSname();
        UserInfo user = new UserInfo(cid, uid, senderName, null);
        uiMessage.sender = user;
        // Only client status 1 counts as a failed send.
        uiMessage.failedMsg = message.getCli_msg_status() == 1L;
        // The helper check reads the payload sender uid, even when the outer ids were chosen
        // above.
        if ("10000".equals(msgO.getSuid())) {
            //判断是否是助手
            uiMessage.sender.setName(context.getString(R.string.et_eteams_helper));
            uiMessage.sender.setPortraitUri(Uri.parse("http://cdn.example/app/img/logo/logo-72.png"));
        } else {
            // For other senders the portrait comes from the cached user detail. On a cache miss or
            // an empty head picture, no portrait is set here.
            UserDetail detail = CacheUtils.getCachedUserDetail(cid, uid);
            if (detail != null && !TextUtils.isEmpty(detail.getHead_pic())) {
                uiMessage.sender.setPortraitUri(
                        Uri.parse(TalriLiaClient.getFileUrlGenerator().getImageLargeUrl(detail.getHead_pic())));
            }
        }
        // The raw type is parsed with no fallback, so a non-numeric type throws out of this
        // method.
        uiMessage.messageType = Integer.valueOf(msgO.getType());
        Rmsg replyMsg = msgO.getRmsg();
        Rmsg refMsg = msgO.getRef();
        // A reply takes precedence over a reference: when both are present, only the reply is
        // shown. replyType tells them apart, with 1 for a reply and 2 for a reference.
        if (replyMsg != null) {
            UIReplyMessage reply = new UIReplyMessage();
            reply.id = replyMsg.getId();
            AtContent atc = IMUtils.getMsgAtContent(replyMsg.getRcon(), replyMsg.getAus());
            reply.content = atc.content;
            reply.atLinkList = atc.atLinkList;
            // If the quoted type cannot be parsed, it falls back to 1, which the switch below
            // treats as text.
            try {
                reply.type = Integer.valueOf(replyMsg.getT());
            } catch (Exception e) {
                reply.type = 1;
            }
            reply.sender = new UserInfo(replyMsg.getFuser(), replyMsg.getFname(), null);
            reply.time = replyMsg.getTime();
            reply.replyType = 1;
            uiMessage.replyMessage = reply;
        } else if (refMsg != null){
            UIReplyMessage ref = new UIReplyMessage();
            ref.id = refMsg.getId();
            AtContent atc = IMUtils.getMsgAtContent(refMsg.getRcon(), refMsg.getAus());
            ref.content = atc.content;
            ref.atLinkList = atc.atLinkList;
            try {
                ref.type = Integer.valueOf(refMsg.getT());
            } catch (Exception e) {
                ref.type = 1;
            }
            ref.sender = new UserInfo(refMsg.getFuser(), refMsg.getFname(), null);
            ref.time = refMsg.getTime();
            ref.replyType = 2;
            uiMessage.replyMessage = ref;
        }
        //typeBak有效且不为1时以typeBak为准
        try {
            // typeBak overrides the type only when it parses and is not 1. For example, type "2"
            // with typeBak "7" ends as 7, and the payload's own type is rewritten to "7" so later
            // IMUtils calls on msgO see the same type. A typeBak of "1", null or non-numeric
            // leaves the type unchanged.
            int type = Integer.valueOf(msgO.getTypeBak());
            if (type != 1) {
                uiMessage.messageType = type;
                msgO.setType(msgO.getTypeBak());
            }
        } catch (Exception e) {
            //typeBak无法解析时保留原类型
        }
        //数据取自第一条
        List<MsgDataValue> values = msgO.getDt();
        // With no data values, the model keeps only the header, sender and preview fields, and
        // read and unreadCount are left unset.
        if (values == null || values.isEmpty()) {
            return uiMessage;
        }
        MsgDataValue data = values.get(0);
        switch (uiMessage.messageType) {
            case 1:
                MsgTxt txt = data.getTxt();
                if (txt != null) {
                    ArrayList<Aus> aus = txt.getAus();
                    // When the text carries mention entries, the at-aware parser fills both
                    // content and the link list. Otherwise only the plain text is used.
                    if (aus != null && !aus.isEmpty()) {
                        AtContent atc = IMUtils.getMsgAtContent(msgO);
                        uiMessage.content = atc.content;
                        uiMessage.atLinkList = atc.atLinkList;
                        break;
                    }
                }
                uiMessage.content = IMUtils.getMsgTxt(msgO);
                break;
            case 2:
                MsgImg img = data.getImg();
                if (img != null) {
                    uiMessage.fileId = img.getSrc();
                    // The local copy is used only when its path is set. If the file still exists,
                    // it is shown directly; if it is gone, the default image resource is shown. If
                    // the path is empty, file stays unset and the bubble relies on fileId.
                    if (!TextUtils.isEmpty(msgO.getLocalPath())) {
                        if (new File(msgO.getLocalPath()).exists()) {
                            uiMessage.file = Uri.parse("file://" + msgO.getLocalPath());
                        } else {
                            uiMessage.file =
                                    new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.et_ic_image_default)).build();
                        }

                    }
                    uiMessage.imgWidth = Float.parseFloat(img.getW());
                    uiMessage.imgHeight = Float.parseFloat(img.getH());
                    // The size is parsed as a float and then truncated, so "2048.0" and "2048"
                    // both give 2048.
                    uiMessage.fileLength = (long) Float.parseFloat(img.getS());
                }
                break;
            case 3:
                MsgVideo video = data.getVideo();
                // A local path wins: fileId is filled only when there is no local copy, and stays
                // null when the video data is missing.
                if (TextUtils.isEmpty(msgO.getLocalPath())) {
                    uiMessage.fileId = video != null ? video.getSrc() : null;
                } else {
                    uiMessage.file = Uri.parse("file://" + msgO.getLocalPath());
                }
                if (video != null) {
                    try {
                        int seconds = Integer.parseInt(video.getDur());
                        // Durations of 1000 or more are taken as milliseconds and divided down;
                        // smaller values are kept as seconds. For example, 15000 gives 15 and 8
                        // gives 8.
                        uiMessage.duration = seconds >= 1000 ? seconds / 1000 : seconds;
                        uiMessage.entityName = video.getNm();
                        uiMessage.fileLength = Long.parseLong(video.getS());
                    } catch (Exception e) {
                        e.printStackTrace();
                        uiMessage.duration = 0;
                    }
                }
                break;
            case 4:
                MsgFile file = data.getFile();
                uiMessage.fileId = file.getId();
                if (!TextUtils.isEmpty(msgO.getLocalPath())) {
                    uiMessage.file = Uri.parse("file://" + msgO.getLocalPath());
                }
                // The file icon is picked from the file name. The res-scheme Uri carries the
                // drawable resource id as its path.
                uiMessage.entityIcon = new Uri.Builder().scheme("res")
                        .path(String.valueOf(ResourcesUtils.getFileIconByName(file.getNm()))).build();
                uiMessage.entityName = file.getNm();
                uiMessage.entityType = context.getResources().getString(R.string.et_msg_type_file);
                uiMessage.fileLength = Long.parseLong(file.getS());
                break;

            case 5:
                MsgLocation location = data.getLocation();
                uiMessage.locationTitle = location.getName();
                uiMessage.locationContent = location.getAddr();
                // The thumbnail is built from the parsed coordinates together with the message's
                // coordinate type.
                uiMessage.latitude = Double.valueOf(location.getLat());
                uiMessage.longitude = Double.valueOf(location.getLng());
                uiMessage.coordType = location.getCoordtype();
                uiMessage.locationImg = TalriLiaClient.getLocationThumbnailGenerator()
                        .getLocationPreview(uiMessage.latitude, uiMessage.longitude, location.getCoordtype());
                break;

            case 6:
                MsgTl webMsgTl = data.getTl();
                if (webMsgTl != null) {
                    uiMessage.txtImgTitle = webMsgTl.getT();
                    uiMessage.txtImgSubtitle = webMsgTl.getS();
                    // The title-and-image card is centred unless m is exactly "1".
                    uiMessage.txtImgCenterHorizontal = !"1".equals(webMsgTl.getM()); //m=1时不居中显示
                    uiMessage.content = webMsgTl.getL();
                    uiMessage.fileId = webMsgTl.getSrc();
                }
                break;

            case 7:
                MsgMedia file2 = data.getMedia();
                if (file2 != null) {
                    uiMessage.imgWidth = Float.parseFloat(file2.getW());
                    uiMessage.imgHeight = Float.parseFloat(file2.getH());
                    uiMessage.fileLength = (long) Float.parseFloat(file2.getS());
                    uiMessage.extension = file2.getExt();
                    // An empty src means the media has not been uploaded. In that case an existing
                    // local file is shown, or the default image if there is none. Otherwise only
                    // fileId is set and file stays unset.
                    if (TextUtils.isEmpty(file2.getSrc())) {
                        if (!TextUtils.isEmpty(msgO.getLocalPath()) && new File(msgO.getLocalPath()).exists()) {
                            uiMessage.file = Uri.parse("file://" + msgO.getLocalPath());
                        } else {
                            uiMessage.file =
                                    new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.et_ic_image_default)).build();
                        }
                    } else {
                        uiMessage.fileId = file2.getSrc();
                    }
                }
                break;
            case 8:
                MsgEntity entity = data.getEntity();
                uiMessage.entityName = entity.getNm();
                uiMessage.entityId = entity.getId();
                uiMessage.entityModuleName = entity.getMe();
                uiMessage.entityImType = entity.getEtype();
                //未知实体类型时从数据库读取类型名称
                ImEntity imEntity = ImEntity.fromName(entity.getMe());
                if (imEntity == ImEntity.unknown) {
                    long etype = data.getEntity().getEtype();
                    SysTypeEntity typeEntity = IMDatabase.getInstance().sysTypeDao().loadSysType(etype);
                    if (!TextUtils.isEmpty(data.getEntity().getImgu())) {
                        uiMessage.entityIcon = Uri.parse(data.getEntity().getImgu());
                    }
                    if (typeEntity != null && !TextUtils.isEmpty(typeEntity.i18n)) {
                        MsgTemplateEntity templateEntity = IMDatabase.getInstance().msgTemplateDao().loadTemplateByKey(typeEntity.i18n);
                        uiMessage.entityType = templateEntity != null ? templateEntity.getValue(IMUtils.currentLanguage) : "";
                    }
                } else {
                    uiMessage.entityType = context.getString(imEntity.name);
                    uiMessage.entityIcon = new Uri.Builder().scheme("res").path(String.valueOf(imEntity.img)).build();

                }
                break;
            default:
                uiMessage.content = IMUtils.getMsgTxt(msgO);
                break;
        }
        // Read state and unread count are reached only when data values exist, because of the
        // early return above.
        uiMessage.read = message.isRead_status();
        uiMessage.unreadCount = message.getUnread_num();
        return uiMessage;
    }

    /**
     * Maps each message in order, one UI model per input.
     */
    public List<UIMessage> transformMessage(List<Message> imMessages) {
        List<UIMessage> uiMessages = new ArrayList<>();
        for (Message imMessage : imMessages) {
            uiMessages.add(transformMessage(imMessage));
        }
        return uiMessages;
    }

    /**
     * Builds a system notification model. The text slots are filled in stages, and each later
     * stage may overwrite or move what an earlier one set, so the order of these blocks determines
     * the final layout.
     */
    public UISysMessage transformSysMessage(Message message) {
        UISysMessage sysMessage = new UISysMessage();
        sysMessage.id = message.getSer_msgid();
        sysMessage.originMessage = message;
        Msg msgO = message.getMsgO();
        sysMessage.time = message.getMsgtime() * 1000L;
        String cid, uid;
        // The priority here is the reverse of transformMessage: payload ids come first, and the
        // outer ids are used only when either payload id is empty.
        if (TextUtils.isEmpty(msgO.getScid()) || TextUtils.isEmpty(msgO.getSuid())) {
            cid = message.getFrom_cid();
            uid = message.getFrom_uid();
        } else {
            cid = msgO.getScid();
            uid = msgO.getSuid();
        }
        String senderName = msgO.getSname() == null ? "" : msgO.getSname();
        sysMessage.sender = new UserInfo(cid, uid, senderName, null);
        // Helper detection is left to UserInfo.isHelper instead of a uid comparison.
        if (sysMessage.sender.isHelper()) {
            //助手发送的消息使用助手的名称和头像
            sysMessage.sender.setName(context.getString(R.string.et_eteams_helper));
            sysMessage.sender.setPortraitUri((Uri.parse("http://cdn.example/app/img/logo/logo-72.png")));
        }
        SysMsgType msgType = message.getMsg_type();
        if (msgType != null) {
            sysMessage.group = msgType.getGroup();
            sysMessage.type = msgType.getType();
        }

        SysDataValue dataValue = msgO.getSys();
        boolean hasEt = false;
        //设置模块消息基础内容（处理人，标题）
        if (dataValue != null) {
            sysMessage.tpl = dataValue.getTpl();
            sysMessage.handleStatus = message.getDeal_status();

            ModDataValue mod = dataValue.getMod();
            // Group 110 skips this whole block. The handler is the modifier's name if there is a
            // modifier, otherwise the mod user's name. The title comes from the sender name except
            // in group 115. The subtitle comes from the template keyed by ot, or is "" when there
            // is none.
            if (mod != null && sysMessage.group != 110L) {
                Operator modifier = mod.getModifier();
                if (modifier != null) {
                    sysMessage.handler = modifier.getNm();
                } else if (mod.getUser() != null) {
                    sysMessage.handler = mod.getUser().getNm();
                }
                sysMessage.handleResult = mod.getType();
                if (sysMessage.group != 115L) {
                    sysMessage.title = msgO.getSname();
                }
                sysMessage.content = mod.getM();
                MsgTemplateEntity template = IMDatabase.getInstance()
                        .msgTemplateDao().loadTemplateByKey(dataValue.getOt());
                sysMessage.subTitle = template == null ? "" : template.getValue(IMUtils.currentLanguage);
            }
            // In groups 103, 115 and 104, once the item is handled (handleResult above 0), the
            // sender is rebuilt from the outer ids with an empty name. This discards any helper
            // name and portrait set above.
            if (sysMessage.group == 103L
                    || sysMessage.group == 115L
                    || sysMessage.group == 104L) {
                if (sysMessage.handleResult > 0) {
                    sysMessage.sender = new UserInfo(message.getFrom_cid(), message.getFrom_uid(), "", null);
                }
            }

            // Group 102 rebuilds the sender the same way, but only while the item is unhandled
            // (result 0).
            if (sysMessage.group == 102L && sysMessage.handleResult == 0) {
                sysMessage.sender = new UserInfo(message.getFrom_cid(), message.getFrom_uid(), "", null);
            }

            // The trimmed text goes to one slot depending on the group. Group 101 puts it in the
            // subtitle, replacing the template subtitle. Groups 115 and 102 put it in content,
            // replacing the mod content. Groups 1 and 2 put it in content only once handled. All
            // other groups put it in message.
            String msRemind = IMUtils.getMsgTxt(msgO).trim();
            if (sysMessage.group == 101L) {  //文本放到子标题上
                sysMessage.subTitle = msRemind;
            } else if (sysMessage.group == 115L || sysMessage.group == 102L) {
                sysMessage.content = msRemind;

            } else if (sysMessage.group == 1L || sysMessage.group == 2L) {
                //已处理时显示文本
                if (sysMessage.handleResult > 0) {
                    sysMessage.content = msRemind;
                }
            } else {
                sysMessage.message = msRemind;
            }
            // Read state is set only when the payload has sys data.
            sysMessage.read = message.isRead_status();

            MsgEntity msgEntity = dataValue.getEt();
            if (msgEntity != null) {
                // The link URL comes from the sys-type row, with each :key: replaced by its ups
                // value. For example, "/task/:id:/view" with ups {id=42} becomes "task/42/view",
                // and only one leading slash is removed.
                SysTypeEntity typeEntity = IMDatabase.getInstance().sysTypeDao().loadSysType(sysMessage.type);
                if (typeEntity != null) {
                    String currentUrl = typeEntity.url;
                    if (!TextUtils.isEmpty(currentUrl)) {
                        //用ups中的参数替换url中的:key:占位符
                        Map<String, String> ups = dataValue.getUps();
                        if (ups != null) {
                            for (Map.Entry<String, String> entry : ups.entrySet()) {
                                currentUrl = currentUrl.replace(":" + entry.getKey() + ":", entry.getValue());
                            }
                        }
                        //去除第一个/
                        sysMessage.url = currentUrl.length() > 0 && currentUrl.startsWith("/")
                                ? currentUrl.substring(1) : currentUrl;
                    }
                }
                //设置消息模块的id
                sysMessage.targetId = msgEntity.getId();
                // In group 2, the subtitle moves into message, the title is cleared and the entity
                // name becomes the subtitle. In every other group, the entity name becomes the
                // title.
                if (sysMessage.group == 2L) {
                    sysMessage.message = sysMessage.subTitle;
                    sysMessage.title = "";
                    sysMessage.subTitle = msgEntity.getNm();
                } else {
                    sysMessage.title = msgEntity.getNm();
                }
                sysMessage.module = msgEntity.getMe();
                hasEt = true;
            }
            // This test uses the payload's own group, not the message type's group. It runs after
            // the entity block, so the rotation moves message to content and title to message,
            // then clears the title.
            if (dataValue.getGroup() == 108L
                    || dataValue.getGroup() == 109L
                    || dataValue.getGroup() == 110L
                    || dataValue.getGroup() == 116L) {
                //title和message交换位置
                sysMessage.content = sysMessage.message;
                sysMessage.message = sysMessage.title;
                sysMessage.title = "";
            }
        }
        // With an entity, moduleName comes from the sys-type template for the current language.
        // Without one, an empty title is filled from message, and message and moduleName are
        // cleared, so a text-only notice shows as a single title line.
        if (hasEt) {
            SysTypeEntity sysTypeEntity = IMDatabase.getInstance().sysTypeDao().loadSysType(sysMessage.type);
            if (sysTypeEntity != null && !TextUtils.isEmpty(sysTypeEntity.i18n)) {
                MsgTemplateEntity templateEntity = IMDatabase.getInstance().msgTemplateDao().loadTemplateByKey(sysTypeEntity.i18n);
                sysMessage.moduleName = templateEntity != null ? templateEntity.getValue(IMUtils.currentLanguage) : "";
            }
        } else if (TextUtils.isEmpty(sysMessage.title)) {
            sysMessage.title = sysMessage.message;
            sysMessage.message = "";
            sysMessage.moduleName = "";
        }
        return sysMessage;
    }

    /**
     * Maps each message in order, one system model per input.
     */
    public List<UISysMessage> transformSysMessage(List<Message> messages) {
        List<UISysMessage> uiMessages = new ArrayList<>();
        for (Message imMessage : messages) {
            uiMessages.add(transformSysMessage(imMessage));
        }
        return uiMessages;
    }

    /**
     * The chat target is chosen in a fixed order: a user gives a single chat even if a group id is
     * also set; otherwise a non-zero group id gives a group chat; otherwise a non-zero system
     * group gives a system session. Anything else returns null.
     */
    public UISearchSessionItem transformSearchSessionItem(SearchSessionItem item) {
        UISearchSessionItem uiItem = new UISearchSessionItem();
        User user = item.getUser();
        ChatTarget chatTarget;
        if (user != null) {
            chatTarget = ChatTarget.getSingleMsgTarget(user.getCid(), user.getUid());
            uiItem.name = item.getUser_name();
            uiItem.icon = TalriLiaClient.getFileUrlGenerator().getImageOriginUrl(item.getHead_pic());
        } else if (item.getGroup_id() != 0L) {
            // The numeric group id is turned into a string by concatenation, so 57 becomes "57".
            chatTarget = ChatTarget.getGroupMsgTarget(item.getGroup_type(), item.getGroup_id() + "");
            uiItem.name = item.getGroup_name();
            uiItem.icon = TalriLiaClient.getFileUrlGenerator().getImageOriginUrl(item.getHead_pic());
        } else if (item.getGroup() != 0L) {
            chatTarget = ChatTarget.getSystemTarget(item.getGroup());
            uiItem.name = IMUtils.getSessionTitle(item.getSysgroup_name());
            uiItem.icon = TalriLiaClient.getFileUrlGenerator().getImageOriginUrl(item.getSysgroup_imgid());
        } else {
            //无法识别的会话
            return null;
        }
        uiItem.mobile = item.getMobile();
        uiItem.corpName = item.getCorp_name();
        uiItem.chatTarget = chatTarget;
        uiItem.ext = item.getExt();
        uiItem.type = item.getType();
        return uiItem;
    }

    /**
     * Items that map to null are dropped, so the output can be shorter than the input.
     */
    public List<UISearchSessionItem> transformSearchSessionItemList(List<SearchSessionItem> items) {
        List<UISearchSessionItem> uiItems = new ArrayList<>();
        for (SearchSessionItem item : items) {
            UISearchSessionItem uiItem = transformSearchSessionItem(item);
            if (uiItem != null) {
                uiItems.add(uiItem);
            }
        }
        return uiItems;
    }

    /**
     * Builds a lightweight search hit. Styled content is preferred over plain content, send time
     * is converted from seconds to milliseconds, and the type and file fields are left unset.
     */
    public UIMessage transformSearchMsgItem(SearchMsgItem item) {
        UIMessage uiMessage = new UIMessage();
        UserInfo user = new UserInfo(item.getSender(), item.getSenderName(), null);
        uiMessage.sender = user;
        uiMessage.content = TextUtils.isEmpty(item.getStyleContent())? item.getContent() : item.getStyleContent();
        uiMessage.anonymous = item.isDisplay() == 1;
        uiMessage.time = item.getSendTime() * 1000L;
        uiMessage.id = item.getMsgId();
        return uiMessage;
    }

    public List<UIMessage> transformSearchMsgItemList(List<SearchMsgItem> msgItems) {
        List<UIMessage> uiMessages = new ArrayList<>();
        for (SearchMsgItem msgItem: msgItems) {
            uiMessages.add(transformSearchMsgItem(msgItem));
        }
        return uiMessages;
    }
}
