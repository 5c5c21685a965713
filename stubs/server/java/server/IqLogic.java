/*
 * answer picks the reply for an IQ by its name and works on the live JSON tree the store hands
 * out, so each change is made in place; a name it does not know answers success. User ids in group
 * requests lose anything from "|" on before they are stored or compared, and suffix is added back
 * to the ids in replies. Group changes are also sent to the members as notice messages through
 * XmppPart.toMembers, but only when a runtime context is present. Most lists are read from the
 * newest end, and paged replies that take a page number count it from 1.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The answers of the server replacement (stands in for the program's message server) to the
 * program's own IQs, computed from the data store: groups (create, rename, icon, owner, members,
 * managers, disband, exit), group notices, conversations, history and search, read counts, Ding
 * records, conversation flags and push settings. Called with the store locked.
 */
class IqLogic {

    private final DataStore store;
    private final ServerRuntimeContext context;
    /** The suffix of the asker's IM ids ("|udid", or ""), for the ids that the answers name. */
    private final String suffix;

    IqLogic(DataStore store, ServerRuntimeContext context, String suffix) {
        this.store = store;
        this.context = context;
        this.suffix = suffix;
    }

    static JsonObject success() {
        JsonObject o = new JsonObject();
        o.addProperty("success", "true");
        return o;
    }

    static JsonObject failure(String why) {
        JsonObject o = new JsonObject();
        o.addProperty("success", "false");
        o.addProperty("error", why);
        return o;
    }

    /** What a group's members list and settings look like to the program. */
    JsonObject groupInfo(JsonObject g) {
        JsonObject o = success();
        o.addProperty("groupId", DataStore.str(g, "id"));
        o.addProperty("groupName", DataStore.str(g, "name"));
        // "0": an ordinary group (its name can be changed), "1" a department's, "2" all staff's
        o.addProperty("groupType", g.has("groupType") ? DataStore.str(g, "groupType") : "0");
        // the program keeps group members by their IM ids ("id|udid")
        o.add("admins", imIds(g.getAsJsonArray("admins")));
        o.add("members", imIds(g.getAsJsonArray("members")));
        o.add("groupManagers", imIds(g.getAsJsonArray("managers")));
        o.addProperty("groupIconUrl", DataStore.str(g, "icon"));
        // how many earlier messages a new member sees: "-1" all (the default), "0" none, else the count
        o.addProperty("seeHistoryMsg", g.has("seeHistoryMsg") ? DataStore.str(g, "seeHistoryMsg") : "-1");
        o.addProperty("isDisableMsgRead", g.has("disableMsgRead") ? DataStore.str(g, "disableMsgRead") : "false");
        o.addProperty("isDisableWords", g.has("disableWords") ? DataStore.str(g, "disableWords") : "false");
        o.addProperty("maxGroupMember", g.has("max") ? DataStore.str(g, "max") : "500");
        o.addProperty("secretGroupType", g.has("encrptyType") ? DataStore.str(g, "encrptyType") : "0");
        o.addProperty("isCommonMembersAddGroupUser", g.has("commonMembersAdd") ? DataStore.str(g, "commonMembersAdd") : "true");
        o.addProperty("isDRCodeAddGroupUser", g.has("qrCodeAdd") ? DataStore.str(g, "qrCodeAdd") : "true");
        return o;
    }

    private JsonArray imIds(JsonArray ids) {
        JsonArray a = new JsonArray();
        for (String id : DataStore.strings(ids)) {
            a.add(id + suffix);
        }
        return a;
    }

    private JsonObject groupOf(JsonObject r, String key) {
        return store.group(DataStore.str(r, key));
    }

    private static void setMembers(JsonObject g, String key, List<String> list) {
        g.add(key, DataStore.toArray(list));
    }

    JsonElement answer(String name, JsonObject r, String me) {
        switch (name) {
            case "createGroup":
            case "createGroupWords": {
                List<String> members = XmppPart.jsonStrings(r, "ids");
                // The one who asks owns the group (the program's callers pass other values in ownerId).
                String owner = me;
                List<String> ids = new ArrayList<>();
                for (String id : members) {
                    ids.add(id.split("\\|")[0]);
                }
                if (!ids.contains(owner)) {
                    ids.add(0, owner);
                }
                JsonObject g = new JsonObject();
                g.addProperty("id", store.nextId("group"));
                g.addProperty("name", DataStore.str(r, "groupName"));
                g.addProperty("owner", owner);
                List<String> admins = new ArrayList<>();
                admins.add(owner);
                setMembers(g, "admins", admins);
                setMembers(g, "managers", new ArrayList<>());
                setMembers(g, "members", ids);
                g.addProperty("icon", DataStore.str(r, "groupicon"));
                g.addProperty("encrptyType", DataStore.str(r, "encrptyType"));
                g.add("notices", new JsonArray());
                store.array("groups").add(g);
                if (!DataStore.str(r, "notice").isEmpty()) {
                    addNotice(g, DataStore.str(r, "notice"), owner);
                }
                return groupInfo(g);
            }
            case "getGroupMembers": {
                JsonObject g = groupOf(r, "conversationId");
                return g == null ? failure("no such group") : groupInfo(g);
            }
            case "changeGroupName":
            case "changeGroupIcon":
            case "changeGroupAdmin":
            case "addGroupMembers":
            case "deleteGroupMembers":
            case "exitGroup": {
                JsonObject g = groupOf(r, "ownerId");
                if (g == null) {
                    return failure("no such group");
                }
                List<String> members = DataStore.strings(g.getAsJsonArray("members"));
                if ("changeGroupName".equals(name)) {
                    g.addProperty("name", DataStore.str(r, "groupName"));
                    notice(g, members, 3, me, DataStore.str(r, "groupName"));
                } else if ("changeGroupIcon".equals(name)) {
                    g.addProperty("icon", DataStore.str(r, "newIcon"));
                    notice(g, members, 7, me, DataStore.str(r, "newIcon"));
                } else if ("changeGroupAdmin".equals(name)) {
                    String owner = DataStore.str(r, "newOwerId").split("\\|")[0];
                    g.addProperty("owner", owner);
                    List<String> admins = new ArrayList<>();
                    admins.add(owner);
                    setMembers(g, "admins", admins);
                    notice(g, members, 6, me, owner + suffix);
                } else if ("addGroupMembers".equals(name)) {
                    List<String> ids = new ArrayList<>();
                    for (String id : XmppPart.jsonStrings(r, "ids")) {
                        id = id.split("\\|")[0];
                        if (store.user(id) != null && !members.contains(id)) {
                            ids.add(id);
                        }
                    }
                    if ("false".equals(DataStore.str(g, "commonMembersAdd")) && !isManager(g, me)) {
                        // An ordinary member may not add people here: each one waits for the owner's consent.
                        JsonArray waiting = new JsonArray();
                        for (String id : ids) {
                            JsonObject invitation = new JsonObject();
                            invitation.addProperty("groupId", DataStore.str(g, "id"));
                            invitation.addProperty("inviter", me);
                            invitation.addProperty("userId", id);
                            invitation.addProperty("createDate", System.currentTimeMillis());
                            invitation.addProperty("status", "0");
                            invitation.addProperty("needProcess", DataStore.str(g, "owner"));
                            store.array("invitations").add(invitation);
                            waiting.add(id + suffix);
                        }
                        JsonObject o = groupInfo(g);
                        o.add("inviterMems", waiting);
                        return o;
                    }
                    members.addAll(ids);
                    if (!ids.isEmpty()) {
                        notice(g, members, 1, me, String.join(",", DataStore.strings(imIds(DataStore.toArray(ids)))));
                    }
                } else if ("deleteGroupMembers".equals(name)) {
                    for (String id : XmppPart.jsonStrings(r, "ids")) {
                        if (members.contains(id.split("\\|")[0])) {
                            notice(g, members, 2, me, id.split("\\|")[0] + suffix);
                        }
                        members.remove(id.split("\\|")[0]);
                    }
                } else {
                    notice(g, members, 4, me, me + suffix);
                    members.remove(me);
                }
                setMembers(g, "members", members);
                return groupInfo(g);
            }
            case "commonMembersAddGroupUser":
            case "qrCodeAddGroupUser": {
                // Whether ordinary members (or the group's QR code) may add people: "true" or "false",
                // sent in "userId" by DiscussionManagerActivity.
                JsonObject g = groupOf(r, "groupId");
                if (g == null) {
                    return failure("no such group");
                }
                g.addProperty("commonMembersAddGroupUser".equals(name) ? "commonMembersAdd" : "qrCodeAdd",
                        String.valueOf(!"false".equals(DataStore.str(r, "userId"))));
                return groupInfo(g);
            }
            case "setGroupManager":
            case "deleteGroupManager": {
                JsonObject g = groupOf(r, "groupId");
                if (g == null) {
                    return failure("no such group");
                }
                List<String> managers = DataStore.strings(g.getAsJsonArray("managers"));
                List<String> changed = new ArrayList<>();
                for (String id : XmppPart.jsonStrings(r, "userIds")) {
                    id = id.split("\\|")[0];
                    managers.remove(id);
                    if ("setGroupManager".equals(name)) {
                        managers.add(id);
                    }
                    changed.add(id + suffix);
                }
                setMembers(g, "managers", managers);
                // 8: made managers, 9: no longer managers (the extension names them)
                notice(g, DataStore.strings(g.getAsJsonArray("members")), "setGroupManager".equals(name) ? 8 : 9, me, String.join(",", changed));
                return groupInfo(g);
            }
            case "disbandGroup": {
                JsonObject g = groupOf(r, "groupId");
                if (g == null) {
                    return failure("no such group");
                }
                store.array("groups").remove(g);
                notice(g, DataStore.strings(g.getAsJsonArray("members")), 10, me, "deleteGroup");
                return success();
            }
            case "setDisableMsgRead":
            case "setDisableWords":
            case "setMaxGroupMember":
            case "setEncrptyGroup":
            case "seeHistoryMessage": {
                JsonObject g = groupOf(r, "seeHistoryMessage".equals(name) ? "conversationId" : "groupId");
                if (g == null) {
                    return failure("no such group");
                }
                List<String> members = DataStore.strings(g.getAsJsonArray("members"));
                // the new state comes in "userId": "true"/"false" (read receipts off, all muted),
                // or the count of earlier messages a new member sees
                String value = DataStore.str(r, "userId");
                if ("setDisableMsgRead".equals(name)) {
                    g.addProperty("disableMsgRead", String.valueOf("true".equals(value)));
                    notice(g, members, 12, me, String.valueOf("true".equals(value)));
                } else if ("setDisableWords".equals(name)) {
                    g.addProperty("disableWords", String.valueOf("true".equals(value)));
                    notice(g, members, 13, me, String.valueOf("true".equals(value)));
                } else if ("setMaxGroupMember".equals(name)) {
                    g.addProperty("max", DataStore.str(r, "max"));
                    notice(g, members, 20, me, DataStore.str(r, "max"));
                } else if ("setEncrptyGroup".equals(name)) {
                    g.addProperty("encrptyType", DataStore.str(r, "type"));
                } else {
                    g.addProperty("seeHistoryMsg", value);
                }
                return groupInfo(g);
            }
            case "getDiscussionByMemberIds": {
                List<String> wanted = new ArrayList<>();
                for (String id : XmppPart.jsonStrings(r, "userIds")) {
                    wanted.add(id.split("\\|")[0]);
                }
                JsonArray list = new JsonArray();
                for (JsonElement e : store.array("groups")) {
                    JsonObject g = e.getAsJsonObject();
                    List<String> members = DataStore.strings(g.getAsJsonArray("members"));
                    if (members.size() == wanted.size() && members.containsAll(wanted)) {
                        list.add(groupInfo(g));
                    }
                }
                JsonObject o = success();
                o.add("groups", list);
                return o;
            }
            case "setNotice": {
                JsonObject notice = r.has("noticeIQ") && r.get("noticeIQ").isJsonObject() ? r.getAsJsonObject("noticeIQ") : r;
                JsonObject g = groupOf(notice, "groupId");
                if (g == null) {
                    return failure("no such group");
                }
                String sender = DataStore.str(notice, "sendId");
                JsonObject n = addNotice(g, DataStore.str(notice, "content"), sender.isEmpty() ? me : sender);
                JsonObject o = new JsonObject();
                o.addProperty("success", DataStore.str(n, "noticeid"));
                return o;
            }
            case "getAllGroupNotices":
                return invitations(r, me);
            case "getNotices": {
                JsonObject g = groupOf(r, "groupId");
                JsonObject o = success();
                JsonArray notices = g == null ? new JsonArray() : g.getAsJsonArray("notices");
                JsonArray list = new JsonArray();
                for (int i = notices.size() - 1; i >= 0; i--) {
                    list.add(notices.get(i));
                }
                o.add("groupNoticeList", list);
                return o;
            }
            case "setGroupNoticeStatus":
                return decide(r, me);
            case "getHistoryMessages":
            case "searchMessage":
            case "requestAllHistoryMessage":
            case "getMessageByType":
                return history(name, r, me);
            case "searchMessageContains":
                return searchContains(r, me);
            case "getMyConversationAll":
                return groupSearch(r, me);
            case "getConversation":
                return conversations(r, me);
            case "getBiDaMessageCount":
                if (r.has("messageIds") && r.get("messageIds").isJsonObject()) {
                    return ding(r.getAsJsonObject("messageIds"), me);
                }
                // fall through: a list of message ids
            case "getMessageReadCount": {
                JsonArray list = new JsonArray();
                for (String id : XmppPart.jsonStrings(r, "messageIds")) {
                    JsonObject m = store.find("messages", "messageId", id);
                    JsonObject c = new JsonObject();
                    c.addProperty("messageId", id);
                    List<String> readers = m == null ? new ArrayList<>() : DataStore.strings(m.getAsJsonArray("readers"));
                    c.addProperty("readCount", readers.size());
                    c.addProperty("unReadCount", m == null ? 0 : Math.max(0, receivers(m).size() - readers.size()));
                    list.add(c);
                }
                JsonObject o = success();
                o.add("list", list);
                return o;
            }
            case "getMessageReadInfo": {
                // the program asks with a list of ids (XmppClient.getMessageUnreadInfoData): the first one
                List<String> ids = XmppPart.jsonStrings(r, "messageId");
                JsonObject m = ids.isEmpty() ? null : store.find("messages", "messageId", ids.get(0));
                JsonObject o = success();
                List<String> readers = m == null ? new ArrayList<>() : DataStore.strings(m.getAsJsonArray("readers"));
                List<String> unread = m == null ? new ArrayList<>() : receivers(m);
                unread.removeAll(readers);
                o.add("readUsers", XmppPart.arr(readers));
                o.add("unReadUsers", XmppPart.arr(unread));
                return o;
            }
            case "getDingDetail": {
                JsonObject d = store.find("dings", "dingid", DataStore.str(r, "id"));
                if (d == null) {
                    return failure("no such ding");
                }
                JsonObject o = d.deepCopy();
                o.addProperty("success", "true");
                o.addProperty("id", DataStore.str(d, "dingid"));
                o.addProperty("content", DataStore.str(d, "msg_content"));
                return o;
            }
            case "messageCollect":
                return collect(r, me);
            case "deleteDing": {
                JsonObject d = store.find("dings", "dingid", DataStore.str(r, "id"));
                if (d == null) {
                    return failure("no such ding");
                }
                store.array("dings").remove(d);
                return success();
            }
            case "setDiscussionFlag":
            case "getDiscussionFlag":
            case "deleteDiscussionFlag":
            case "deleteDiscussionAllFlags": {
                JsonObject flags = store.object("flags");
                String conversation = DataStore.str(r, "conversationId");
                JsonObject mine = flags.has(conversation) ? flags.getAsJsonObject(conversation) : new JsonObject();
                if ("setDiscussionFlag".equals(name)) {
                    mine.addProperty(me, DataStore.str(r, "flag"));
                } else if ("deleteDiscussionFlag".equals(name)) {
                    mine.remove(DataStore.str(r, "userId").split("\\|")[0]);
                } else if ("deleteDiscussionAllFlags".equals(name)) {
                    mine = new JsonObject();
                }
                flags.add(conversation, mine);
                JsonObject o = success();
                o.add("flags", mine);
                return o;
            }
            case "pushSetting":
            case "setAppPush":
            case "pushRegister":
            case "unRegisterPush":
            case "getPushSetting":
            case "getPushKeys": {
                JsonObject u = store.user(me);
                if (u == null) {
                    return failure("no such user");
                }
                JsonObject settings = u.has("msg_settings") ? u.getAsJsonObject("msg_settings") : new JsonObject();
                // pushSetting / getPushSetting: whether one conversation (campId: its category,
                // token: its target) sends pushes.
                String key = "push_" + DataStore.str(r, "campId") + "_" + DataStore.str(r, "token");
                if ("pushSetting".equals(name)) {
                    settings.addProperty(key, DataStore.str(r, "status"));
                } else if ("getPushSetting".equals(name)) {
                    JsonObject o = success();
                    o.addProperty("status", settings.has(key) ? DataStore.str(settings, key) : "1");
                    return o;
                } else if ("setAppPush".equals(name) || "pushRegister".equals(name)) {
                    for (Map.Entry<String, JsonElement> e : r.entrySet()) {
                        settings.add(e.getKey(), e.getValue());
                    }
                } else if ("unRegisterPush".equals(name)) {
                    settings.remove("token");
                }
                u.add("msg_settings", settings);
                JsonObject o = settings.deepCopy();
                o.addProperty("success", "true");
                return o;
            }
            case "getUserOnLineStatus": {
                JsonArray online = new JsonArray();
                JsonArray offline = new JsonArray();
                for (String id : XmppPart.jsonStrings(r, "userIds")) {
                    // a user's device: the computer (its resources "pc-...") only, or else the phone
                    List<String> on = context == null ? new ArrayList<>() : context.getResourceRegistry()
                            .getBoundResources(EntityImpl.parseUnchecked(id + suffix + "@" + context.getServerEnitity().getDomain()), true);
                    if (on.isEmpty()) {
                        offline.add(id);
                    } else {
                        JsonObject user = new JsonObject();
                        user.addProperty("userid", id);
                        user.addProperty("type", on.stream().allMatch(x -> x.startsWith("pc-")) ? "1" : "2");
                        online.add(user);
                    }
                }
                JsonArray list = new JsonArray();
                JsonObject a = new JsonObject();
                a.add("onlineUsers", online);
                JsonObject b = new JsonObject();
                b.add("offlineUsers", offline);
                list.add(a);
                list.add(b);
                return list;
            }
            case "pcLoginMsg": {
                // "close": the asker's own computer (its session bound as "pc") is logged out
                if ("close".equals(DataStore.str(r, "pcLoginStatus")) && context != null) {
                    for (org.apache.vysper.xmpp.server.SessionContext session : context.getResourceRegistry()
                            .getSessions(EntityImpl.parseUnchecked(me + suffix + "@" + context.getServerEnitity().getDomain()))) {
                        if (context.getResourceRegistry().getResourcesForSession(session).stream().anyMatch(x -> x.startsWith("pc-"))) {
                            session.endSession(org.apache.vysper.xmpp.server.SessionContext.SessionTerminationCause.CLIENT_BYEBYE);
                        }
                    }
                }
                return success();
            }
            default:
                return success();
        }
    }

    private static String date(long time) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(time));
    }

    /** A Ding record as the program's BiDaInfo reads it. */
    private JsonObject dingInfo(JsonObject d, String me) {
        List<String> receivers = DataStore.strings(d.getAsJsonArray("receivers"));
        List<String> readers = DataStore.strings(d.getAsJsonArray("readers"));
        List<String> unread = new ArrayList<>(receivers);
        unread.removeAll(readers);
        JsonObject o = new JsonObject();
        o.addProperty("dingId", DataStore.str(d, "dingid"));
        o.addProperty("messageId", DataStore.str(d, "messageid"));
        o.addProperty("sendId", DataStore.str(d, "sendid"));
        o.addProperty("userId", String.join(",", receivers));
        o.addProperty("content", DataStore.str(d, "msg_content"));
        o.addProperty("operateDate", date(d.get("create_time").getAsLong()));
        o.addProperty("type", DataStore.str(d, "msg_type"));
        // whether me confirmed it: for its receivers only (DingListFragment shows the sender's totals otherwise)
        if (receivers.contains(me)) {
            o.addProperty("confirm", String.valueOf(readers.contains(me)));
        }
        o.addProperty("confirmCount", String.valueOf(readers.size()));
        o.addProperty("unConfirmCount", String.valueOf(unread.size()));
        // the id lists as the program reads them: "[a, b]" (DingDetailActivity strips the brackets)
        o.addProperty("confirmUserIds", readers.toString());
        o.addProperty("unConfirmUserIds", unread.toString());
        o.addProperty("dingReplyCount", String.valueOf(d.has("replies") ? d.getAsJsonArray("replies").size() : 0));
        return o;
    }

    /** The Ding requests, told apart by "method": getDingList, confirm, getDingConfirmDetail, getDingReplyDetail, reply. */
    private JsonObject ding(JsonObject r, String me) {
        String method = DataStore.str(r, "method");
        JsonObject o = new JsonObject();
        o.addProperty("success", "1");
        if ("getDingList".equals(method)) {
            String which = DataStore.str(r, "sendOrReceive");
            long before = parseLong(DataStore.str(r, "lastTime"));
            int pageSize = (int) Math.max(1, parseLong(DataStore.str(r, "pageSize")));
            JsonArray list = new JsonArray();
            JsonArray all = store.array("dings");
            for (int i = all.size() - 1; i >= 0 && list.size() < pageSize; i--) {
                JsonObject d = all.get(i).getAsJsonObject();
                boolean sent = DataStore.str(d, "sendid").equals(me);
                boolean received = DataStore.strings(d.getAsJsonArray("receivers")).contains(me);
                boolean wanted = "send".equals(which) ? sent : "receive".equals(which) ? received : sent || received;
                if (wanted && (before <= 0 || d.get("create_time").getAsLong() < before)) {
                    list.add(dingInfo(d, me));
                }
            }
            o.add("dingList", list);
            return o;
        }
        JsonObject d = store.find("dings", "dingid", DataStore.str(r, "dingId"));
        if (d == null) {
            o.addProperty("success", "0");
            return o;
        }
        if ("confirm".equals(method)) {
            // a receiver confirms that the Ding was read
            List<String> readers = DataStore.strings(d.getAsJsonArray("readers"));
            if (!DataStore.strings(d.getAsJsonArray("receivers")).contains(me)) {
                o.addProperty("success", "0");
                return o;
            }
            if (!readers.contains(me)) {
                readers.add(me);
                d.add("readers", XmppPart.arr(readers));
            }
            JsonObject info = dingInfo(d, me);
            info.addProperty("success", "1");
            return info;
        }
        if ("getDingConfirmDetail".equals(method)) {
            JsonObject info = dingInfo(d, me);
            info.addProperty("success", "1");
            return info;
        }
        if (!d.has("replies")) {
            d.add("replies", new JsonArray());
        }
        if ("reply".equals(method)) {
            JsonObject reply = new JsonObject();
            reply.addProperty("dingId", DataStore.str(d, "dingid"));
            reply.addProperty("sendId", me);
            reply.addProperty("userId", me);
            reply.addProperty("content", DataStore.str(r, "content"));
            reply.addProperty("operateDate", date(System.currentTimeMillis()));
            d.getAsJsonArray("replies").add(reply);
            return o;
        }
        JsonArray replies = d.getAsJsonArray("replies");
        JsonArray list = new JsonArray();
        for (int i = replies.size() - 1; i >= 0; i--) {
            list.add(replies.get(i));
        }
        o.add("dingReplyList", list);
        o.addProperty("dingReplyCount", String.valueOf(replies.size()));
        return o;
    }

    /**
     * The collected messages of me, told apart by "action" as MessageCollectIQ sends them. "save"
     * keeps the message (its "content" JSON, objectName, ids and time; "userId" holds the title
     * of the conversation it came from, as the program passes it). "search" answers a page of
     * them, newest first, as MessageCollectFragment reads it: "query" holds the kind of message
     * (objectName, "" for all), "userId" the text searched for, "skip" the page size and "limit"
     * the page from 1 (the order in which the fragment passes them). "delete" removes those whose
     * message id is in "ids".
     */
    private JsonObject collect(JsonObject r, String me) {
        String action = DataStore.str(r, "action");
        JsonArray all = store.array("collects");
        if ("save".equals(action)) {
            JsonObject c = new JsonObject();
            c.addProperty("owner", me);
            c.addProperty("source", DataStore.str(r, "userId"));
            c.addProperty("collectTime", System.currentTimeMillis());
            for (String key : new String[]{"msgId", "targetId", "senderUserId", "objectName", "sentTime", "content"}) {
                c.addProperty(key, DataStore.str(r, key));
            }
            all.add(c);
            return success();
        }
        if ("delete".equals(action)) {
            List<String> ids = XmppPart.jsonStrings(r, "ids");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject c = all.get(i).getAsJsonObject();
                if (me.equals(DataStore.str(c, "owner")) && ids.contains(DataStore.str(c, "msgId"))) {
                    all.remove(i);
                }
            }
            return success();
        }
        String kind = DataStore.str(r, "query");
        String text = DataStore.str(r, "userId");
        int pageSize = r.has("skip") && r.get("skip").getAsInt() > 0 ? r.get("skip").getAsInt() : 20;
        int page = r.has("limit") ? Math.max(0, r.get("limit").getAsInt() - 1) : 0;
        List<JsonObject> found = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject c = all.get(i).getAsJsonObject();
            if (me.equals(DataStore.str(c, "owner")) && (kind.isEmpty() || kind.equals(DataStore.str(c, "objectName")))
                    && (text.isEmpty() || text(c).contains(text))) {
                found.add(c);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = page * pageSize; i < found.size() && list.size() < pageSize; i++) {
            JsonObject c = found.get(i);
            JsonObject body;
            try {
                body = com.google.gson.JsonParser.parseString(DataStore.str(c, "content")).getAsJsonObject();
            } catch (Exception notJson) {
                body = new JsonObject();
            }
            body.addProperty("msgid", DataStore.str(c, "msgId"));
            body.addProperty("uuid", DataStore.str(c, "msgId"));
            body.addProperty("objectName", DataStore.str(c, "objectName"));
            JsonObject info = new JsonObject();
            info.addProperty("opBody", body.toString());
            info.addProperty("targetId", DataStore.str(c, "targetId"));
            info.addProperty("fromUserId", DataStore.str(c, "senderUserId"));
            info.addProperty("sendTime", DataStore.str(c, "sentTime"));
            JsonObject g = store.group(DataStore.str(c, "targetId"));
            info.addProperty("secretGroupType", g != null && g.has("encrptyType") ? DataStore.str(g, "encrptyType") : "0");
            JsonObject item = new JsonObject();
            item.addProperty("collectSource", DataStore.str(c, "source"));
            item.addProperty("collectTime", DataStore.str(c, "collectTime"));
            item.add("msgInfo", info);
            list.add(item);
        }
        JsonObject o = success();
        o.add("msgList", list);
        return o;
    }

    private boolean isManager(JsonObject g, String id) {
        return id.equals(DataStore.str(g, "owner")) || DataStore.strings(g.getAsJsonArray("admins")).contains(id)
                || (g.has("managers") && DataStore.strings(g.getAsJsonArray("managers")).contains(id));
    }

    /**
     * The consents to join a group, a page at a time ("skip": the page from 1, "limit": its size,
     * 0 for the program's page size of 20): "getReceive" the ones that name me as the one
     * added, "getInviter" the ones that I asked for or that wait for me.
     */
    private JsonObject invitations(JsonObject r, String me) {
        boolean received = "getReceive".equals(DataStore.str(r, "groupId"));
        int limit = r.has("limit") && r.get("limit").getAsInt() > 0 ? r.get("limit").getAsInt() : 20;
        int skip = (r.has("skip") ? Math.max(0, r.get("skip").getAsInt() - 1) : 0) * limit;
        List<JsonObject> found = new ArrayList<>();
        JsonArray all = store.array("invitations");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject n = all.get(i).getAsJsonObject();
            if (received ? me.equals(DataStore.str(n, "userId"))
                    : me.equals(DataStore.str(n, "inviter")) || me.equals(DataStore.str(n, "needProcess"))) {
                found.add(n);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = skip; i < found.size() && page.size() < limit; i++) {
            JsonObject n = found.get(i).deepCopy();
            JsonObject g = store.group(DataStore.str(n, "groupId"));
            n.addProperty("groupName", g == null ? "" : DataStore.str(g, "name"));
            for (String key : new String[]{"inviter", "userId", "needProcess"}) {
                n.addProperty(key, DataStore.str(n, key) + suffix);
            }
            page.add(n);
        }
        JsonObject o = success();
        o.add("inviterData", page);
        return o;
    }

    /**
     * The owner's answer to a consent, as GroupNoticeListFragment sends it through
     * XmppClient.setGroupNoticeStatus(status, groupId, inviter, userId): "1" lets the user in, "2"
     * refuses. Answers {"code": 200}, or 404 for a consent that is gone or not waiting for me.
     */
    private JsonObject decide(JsonObject r, String me) {
        String status = DataStore.str(r, "noticeId");
        String groupId = DataStore.str(r, "userId");
        String inviter = DataStore.str(r, "groupId").split("\\|")[0];
        String userId = DataStore.str(r, "noticeStatus").split("\\|")[0];
        JsonObject o = new JsonObject();
        for (JsonElement e : store.array("invitations")) {
            JsonObject n = e.getAsJsonObject();
            if (groupId.equals(DataStore.str(n, "groupId")) && inviter.equals(DataStore.str(n, "inviter"))
                    && userId.equals(DataStore.str(n, "userId")) && "0".equals(DataStore.str(n, "status"))
                    && me.equals(DataStore.str(n, "needProcess"))) {
                JsonObject g = store.group(groupId);
                if (g == null) {
                    break;
                }
                n.addProperty("status", status);
                List<String> members = DataStore.strings(g.getAsJsonArray("members"));
                if ("1".equals(status) && !members.contains(userId)) {
                    members.add(userId);
                    setMembers(g, "members", members);
                }
                o.addProperty("code", 200);
                return o;
            }
        }
        o.addProperty("code", 404);
        return o;
    }

    /**
     * A group notice as the program's MessageService reads it ("RC:DizNtf": type, operator,
     * extension), from "OPERATOR@group.DOMAIN/GROUPID" to each of the users.
     */
    private void notice(JsonObject g, List<String> users, int type, String operator, String extension) {
        if (context == null) {
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("objectName", "RC:DizNtf");
        body.addProperty("type", type);
        body.addProperty("operator", operator + suffix);
        body.addProperty("extension", extension);
        XmppPart.toMembers(context.getStanzaRelay(), context.getServerEnitity().getDomain(), users, suffix, operator + suffix,
                DataStore.str(g, "id"), "ntf" + UUID.randomUUID(), body.toString());
    }

    private JsonObject addNotice(JsonObject g, String content, String sender) {
        JsonObject n = new JsonObject();
        n.addProperty("noticeid", store.nextId("notice"));
        n.addProperty("content", content);
        n.addProperty("sendid", sender);
        n.addProperty("operate_date", date(System.currentTimeMillis()));
        n.addProperty("published_in", DataStore.str(g, "id"));
        if (!g.has("notices")) {
            g.add("notices", new JsonArray());
        }
        g.getAsJsonArray("notices").add(n);
        return n;
    }

    private List<String> receivers(JsonObject m) {
        List<String> list = new ArrayList<>();
        if ("DISCUSSION".equals(DataStore.str(m, "conversationType"))) {
            JsonObject g = store.group(DataStore.str(m, "targetId"));
            if (g != null) {
                list.addAll(DataStore.strings(g.getAsJsonArray("members")));
            }
            list.remove(DataStore.str(m, "senderUserId"));
        } else {
            list.add(DataStore.str(m, "targetId"));
        }
        return list;
    }

    /** The text of a message: the "content" of its JSON body, or the body itself. */
    private static String text(JsonObject m) {
        String body = DataStore.str(m, "content");
        try {
            JsonObject json = com.google.gson.JsonParser.parseString(body).getAsJsonObject();
            return json.has("content") ? DataStore.str(json, "content") : body;
        } catch (Exception notJson) {
            return body;
        }
    }

    /** Whether the message belongs to me's conversation with target (a user or a group). */
    private boolean inConversation(JsonObject m, String me, String target) {
        String from = DataStore.str(m, "senderUserId");
        String to = DataStore.str(m, "targetId");
        if ("DISCUSSION".equals(DataStore.str(m, "conversationType"))) {
            return to.equals(target);
        }
        return (from.equals(me) && to.equals(target)) || (from.equals(target) && to.equals(me));
    }

    private boolean visible(JsonObject m, String me) {
        if ("DISCUSSION".equals(DataStore.str(m, "conversationType"))) {
            JsonObject g = store.group(DataStore.str(m, "targetId"));
            return g != null && DataStore.strings(g.getAsJsonArray("members")).contains(me);
        }
        return DataStore.str(m, "senderUserId").equals(me) || DataStore.str(m, "targetId").equals(me);
    }

    /** Messages of one conversation (or, for the text search, of all of me's), newest first. */
    private JsonObject history(String name, JsonObject r, String me) {
        String target = DataStore.str(r, "conversationId").split("\\|")[0];
        String query = DataStore.str(r, "userName");
        String objectName = DataStore.str(r, "objectName");
        long timestamp = r.has("timestamp") ? r.get("timestamp").getAsLong() : r.has("timestamps") ? parseLong(DataStore.str(r, "timestamps")) : 0;
        boolean older = !"after".equalsIgnoreCase(DataStore.str(r, "direction"));
        int pageSize = r.has("pageSize") && r.get("pageSize").getAsInt() > 0 ? r.get("pageSize").getAsInt() : 20;
        int pageIndex = r.has("pageIndex") ? Math.max(0, r.get("pageIndex").getAsInt() - 1) : 0;
        List<JsonObject> found = new ArrayList<>();
        JsonArray all = store.array("messages");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject m = all.get(i).getAsJsonObject();
            if (!visible(m, me) || (!target.isEmpty() && !inConversation(m, me, target))) {
                continue;
            }
            long sent = m.get("sentTime").getAsLong();
            if (timestamp > 0 && (older ? sent >= timestamp : sent <= timestamp)) {
                continue;
            }
            if (!objectName.isEmpty() && !objectName.equals(DataStore.str(m, "objectName"))) {
                continue;
            }
            if (!query.isEmpty() && !text(m).contains(query)) {
                continue;
            }
            found.add(m);
        }
        JsonArray page = new JsonArray();
        for (int i = pageIndex * pageSize; i < found.size() && page.size() < pageSize; i++) {
            page.add(found.get(i));
        }
        JsonObject o = success();
        o.addProperty("total", found.size());
        o.add("messages", page);
        return o;
    }

    /**
     * The search over all of me's conversations: for each conversation with messages that contain
     * the query, an entry of "chatMessage" with its target (targetType 1: a user, 2: a group) and
     * the count of those messages.
     */
    private JsonObject searchContains(JsonObject r, String me) {
        String query = DataStore.str(r, "query");
        Map<String, JsonObject> found = new LinkedHashMap<>();
        JsonArray all = store.array("messages");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject m = all.get(i).getAsJsonObject();
            if (query.isEmpty() || !visible(m, me) || !text(m).contains(query)) {
                continue;
            }
            boolean group = "DISCUSSION".equals(DataStore.str(m, "conversationType"));
            String target = group || !DataStore.str(m, "targetId").equals(me) ? DataStore.str(m, "targetId") : DataStore.str(m, "senderUserId");
            JsonObject c = found.get(target);
            if (c == null) {
                c = new JsonObject();
                c.addProperty("targetId", target);
                c.addProperty("targetType", group ? "2" : "1");
                c.addProperty("msgCount", 0);
                JsonObject g = group ? store.group(target) : null;
                c.addProperty("groupName", g == null ? "" : DataStore.str(g, "name"));
                c.addProperty("groupIconUrl", g == null ? "" : DataStore.str(g, "icon"));
                c.addProperty("secretGroupType", g == null ? "" : DataStore.str(g, "encrptyType"));
                found.put(target, c);
            }
            c.addProperty("msgCount", c.get("msgCount").getAsInt() + 1);
        }
        int pageSize = r.has("pageSize") && r.get("pageSize").getAsInt() > 0 ? r.get("pageSize").getAsInt() : 20;
        int pageIndex = r.has("pageIndex") ? Math.max(0, r.get("pageIndex").getAsInt() - 1) : 0;
        List<JsonObject> list = new ArrayList<>(found.values());
        JsonObject chatMessage = new JsonObject();
        for (int i = pageIndex * pageSize; i < list.size() && chatMessage.size() < pageSize; i++) {
            chatMessage.add(String.valueOf(i), list.get(i));
        }
        JsonObject o = success();
        o.addProperty("total", list.size());
        o.add("chatMessage", chatMessage);
        return o;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The search of me's groups ("key"): those whose name holds the key, or with a member whose
     * name holds it (groupContainMember), a page at a time ("pageIndex" from 1, "pageSize").
     */
    private JsonObject groupSearch(JsonObject r, String me) {
        String key = DataStore.str(r, "key");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store.array("groups")) {
            JsonObject g = e.getAsJsonObject();
            List<String> members = DataStore.strings(g.getAsJsonArray("members"));
            if (!members.contains(me)) {
                continue;
            }
            String member = "";
            for (String id : members) {
                String name = DataStore.str(store.user(id), "name");
                if (member.isEmpty() && !key.isEmpty() && name.contains(key)) {
                    member = name;
                }
            }
            if (DataStore.str(g, "name").contains(key) || !member.isEmpty()) {
                JsonObject o = new JsonObject();
                o.addProperty("groupId", DataStore.str(g, "id"));
                o.addProperty("groupName", DataStore.str(g, "name"));
                o.addProperty("groupIconUrl", DataStore.str(g, "icon"));
                o.addProperty("groupMemberSize", String.valueOf(members.size()));
                o.addProperty("groupContainMember", DataStore.str(g, "name").contains(key) ? "" : member);
                o.addProperty("secretGroupType", g.has("encrptyType") ? DataStore.str(g, "encrptyType") : "0");
                found.add(o);
            }
        }
        int pageSize = r.has("pageSize") && r.get("pageSize").getAsInt() > 0 ? r.get("pageSize").getAsInt() : 20;
        int pageIndex = r.has("pageIndex") ? Math.max(0, r.get("pageIndex").getAsInt() - 1) : 0;
        JsonArray page = new JsonArray();
        for (int i = pageIndex * pageSize; i < found.size() && page.size() < pageSize; i++) {
            page.add(found.get(i));
        }
        JsonObject o = success();
        o.add("allGroups", page);
        o.addProperty("totalCount", String.valueOf(found.size()));
        return o;
    }

    /** me's conversations, each with its latest message, newest first. */
    private JsonObject conversations(JsonObject r, String me) {
        String only = DataStore.str(r, "conversationId").split("\\|")[0];
        Map<String, JsonObject> latest = new LinkedHashMap<>();
        JsonArray all = store.array("messages");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject m = all.get(i).getAsJsonObject();
            if (!visible(m, me)) {
                continue;
            }
            boolean group = "DISCUSSION".equals(DataStore.str(m, "conversationType"));
            String target = group || !DataStore.str(m, "targetId").equals(me) ? DataStore.str(m, "targetId") : DataStore.str(m, "senderUserId");
            if ((only.isEmpty() || only.equals(target)) && !latest.containsKey(target)) {
                JsonObject c = new JsonObject();
                c.addProperty("targetId", target);
                c.addProperty("conversationType", DataStore.str(m, "conversationType"));
                c.add("latestMessage", m);
                c.addProperty("sentTime", m.get("sentTime").getAsLong());
                latest.put(target, c);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject c : latest.values()) {
            list.add(c);
        }
        JsonObject o = success();
        o.add("conversations", list);
        return o;
    }
}
