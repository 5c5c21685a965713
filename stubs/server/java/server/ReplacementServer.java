/*
 * Stands in for the program's own server (the address that the user enters on ServerActivity):
 * its HTTP service under "/emp" (passport, base user, contacts, departments, groups, media, Ding,
 * work status, password) and its XMPP message server (see XmppPart). A small working replacement
 * for running and testing the program; it listens on 127.0.0.1 only. Its data is a copy of
 * stubs/server/data.json, made for each run.
 *
 * Start: ReplacementServer <httpPort> [xmppPort (default 5222)] [dataFile]
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Answers each HTTP request in one place: it drops the "/emp" prefix, merges the query string with
 * a JSON, array or form body into one parameter map (body keys win), and serves the byte-returning
 * paths (media, app home, client pages, task pages) directly. Every other path goes to route,
 * which answers passport, version, language, theme and teams calls without a token, and hands
 * other "/api/" paths with a known token to api. A null answer becomes a 404, and a thrown
 * exception becomes a JSON error with code "500". Data changes hold the DataStore's lock, and the
 * RSA key made per instance decrypts login passwords. start must run before getHttpPort and before
 * any answer that builds a URL from the port.
 */
public class ReplacementServer {

    public static final String HOST = "127.0.0.1";

    private final DataStore store;
    /** The key that the program encrypts the login password with (login_info.login_public_key). */
    private final java.security.KeyPair loginKey;
    private HttpServer http;
    private XmppPart xmpp;
    /** The user of the last teams demo login (teamsLogin). */
    private volatile String teamsUser;

    public ReplacementServer(Path dataFile) throws IOException {
        store = new DataStore(dataFile);
        try {
            java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            loginKey = generator.generateKeyPair();
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public DataStore getStore() {
        return store;
    }

    /** The data file beside this program: stubs/server/data.json under the working directory. */
    public static Path defaultDataFile() {
        Path p = Paths.get("stubs", "server", "data.json");
        return Files.exists(p) ? p : Paths.get("data.json");
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int xmppPort = args.length > 1 ? Integer.parseInt(args[1]) : 5222;
        Path data = args.length > 2 ? Paths.get(args[2]) : defaultDataFile();
        ReplacementServer server = new ReplacementServer(data);
        server.start(httpPort, xmppPort);
        System.out.println("Server replacement: http://" + HOST + ":" + server.getHttpPort() + "/emp, XMPP "
                + HOST + ":" + xmppPort + ", data " + server.store.getFile());
        Thread.currentThread().join();
    }

    /** Starts HTTP on httpPort (0: a free port) and, when xmppPort > 0, XMPP on xmppPort. */
    public void start(int httpPort, int xmppPort) throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), httpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "server-http");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
        if (xmppPort > 0) {
            xmpp = new XmppPart(store, HOST, xmppPort);
            xmpp.start();
        }
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        if (xmpp != null) {
            xmpp.stop();
        }
        if (http != null) {
            http.stop(0);
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/emp/") || path.equals("/emp")) {
                path = path.substring(4);
            }
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) {
                if ("/api/media/upload".equals(path)) {
                    send(ex, upload(type, body, params));
                    return;
                }
            } else if (body.length > 0) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                        params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                    }
                } else if (text.startsWith("[")) {
                    params.put("body", text);
                } else {
                    parseForm(text, params);
                }
            }
            if ("/api/media/get".equals(path)) {
                mediaGet(ex, params.get("media_id"));
                return;
            }
            if ("/agent/home".equals(path)) {
                agentHome(ex, params.get("agentid"));
                return;
            }
            if (path.startsWith("/client/")) {
                clientPage(ex, path.substring(8));
                return;
            }
            if ("/prjdev/task".equals(path)) {
                taskPage(ex, params.getOrDefault("groupid", ""), params.getOrDefault("taskid", ""));
                return;
            }
            send(ex, route(path, params, userOf(ex)));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, error("500", String.valueOf(e)));
        }
    }

    private String userOf(HttpExchange ex) {
        String token = ex.getRequestHeaders().getFirst("access_token");
        if (token == null) {
            token = ex.getRequestHeaders().getFirst("emaccesstk");
        }
        return store.userOfToken(token);
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", "0");
        o.addProperty("errmsg", "ok");
        return o;
    }

    static JsonObject error(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", msg);
        return o;
    }

    /** The answer to one call, or null for a path that the program's server does not have. */
    JsonObject route(String path, Map<String, String> p, String me) {
        switch (path) {
            case "/passport/getsetting": {
                JsonObject o = ok();
                for (Map.Entry<String, JsonElement> e : store.object("settings").entrySet()) {
                    o.add(e.getKey(), e.getValue());
                }
                JsonObject loginInfo = new JsonObject();
                loginInfo.addProperty("login_public_key", Base64.getEncoder().encodeToString(loginKey.getPublic().getEncoded()));
                o.add("login_info", loginInfo);
                // the contacts' sync address, which HrmUtil calls as it is: the data file's path on this server
                if (DataStore.str(o, "sync_url").startsWith("/")) {
                    o.addProperty("sync_url", "http://" + HOST + ":" + getHttpPort() + "/emp" + DataStore.str(o, "sync_url"));
                }
                return o;
            }
            case "/passport/login":
                return login(p);
            // register and reset password (RegisterActivity): no SMS goes out, the code is the data file's sms.code
            case "/passport/sendcode":
                return ok();
            case "/passport/register":
            case "/passport/resetpassword":
                synchronized (store) {
                    return register(p, path.endsWith("register"));
                }
            // the newest version of the program (the update check, also asked before login)
            case "/api/client/version": {
                JsonObject o = ok();
                for (Map.Entry<String, JsonElement> e : store.object("client_version").entrySet()) {
                    o.add(e.getKey(), e.getValue());
                }
                return o;
            }
            case "/teamsLogin":
                return teamsLogin(p);
            // the teams demo's api (im.ettalk): users and tenants for its pickers; the change is kept
            case "/api/hrm/user/list":
            case "/api/tenant/list":
            case "/api/tenant/change":
                return teamsApi(path, p);
            // the security library's licence server (UMSP_Service_GetAppLicence): always refuses
            case "/umsp/getAppLicence": {
                JsonObject o = new JsonObject();
                o.addProperty("returnCode", "10025");
                o.addProperty("returnMsg", "licence refused");
                return o;
            }
            // asked before login too (LoginActivity, ChangeLanguageFromInternetActivity): no token needed
            case "/api/lang/client/detail": {
                JsonObject detail = store.object("lang_details").getAsJsonObject(p.getOrDefault("lang_tag", ""));
                if (detail == null) {
                    return error("108", "language does not exist");
                }
                JsonObject o = ok();
                o.add("lang_detail", detail);
                o.addProperty("version", "1");
                return o;
            }
            case "/api/lang/client/select":
                return store.object("lang_details").has(p.getOrDefault("lang_tag", "")) ? ok() : error("108", "language does not exist");
            case "/api/theme/client/get": {
                // the theme: each tab's menu items ("navlist", read by MainActivity)
                JsonObject o = ok();
                for (Map.Entry<String, JsonElement> e : store.object("theme").entrySet()) {
                    o.add(e.getKey(), e.getValue());
                }
                return o;
            }
            default:
                break;
        }
        if (!path.startsWith("/api/")) {
            return null;
        }
        if (me == null) {
            return error("42001", "access token invalid");
        }
        synchronized (store) {
            return api(path, p, me);
        }
    }

    /** The teams demo's login (im.ettalk LoginService): its own answer, "succeed" and the IM ids. */
    private JsonObject teamsLogin(Map<String, String> p) {
        JsonObject o = new JsonObject();
        synchronized (store) {
            JsonObject u = store.userByLogin(p.getOrDefault("loginName", ""));
            if (u == null || !DataStore.str(u, "password").equals(p.get("password"))) {
                o.addProperty("succeed", "false");
                o.addProperty("message", u == null ? "user does not exist" : "wrong password");
                return o;
            }
            String token = store.newToken(DataStore.str(u, "id"));
            JsonObject tenant = teamsTenant(u);
            teamsUser = DataStore.str(u, "id");
            o.addProperty("succeed", "true");
            o.addProperty("jsessionid", token);
            o.addProperty("uid", DataStore.str(u, "id"));
            o.addProperty("cid", DataStore.str(tenant, "corpid"));
            o.addProperty("gcid", DataStore.str(tenant, "corpid"));
            o.addProperty("tenantkey", DataStore.str(tenant, "id"));
            o.addProperty("imAppKey", DataStore.str(tenant, "id"));
            o.addProperty("imTicketStr", token);
        }
        return o;
    }

    /**
     * The teams demo's users and tenants. Its requests to this host carry no session (its
     * interceptor adds jsessionid for its own hosts only), so they are the last teams login's user.
     */
    private JsonObject teamsApi(String path, Map<String, String> p) {
        JsonObject o = new JsonObject();
        synchronized (store) {
            JsonObject me = store.user(teamsUser);
            if ("/api/hrm/user/list".equals(path)) {
                JsonArray result = new JsonArray();
                for (JsonElement e : store.array("users")) {
                    JsonObject u = e.getAsJsonObject();
                    if (result.size() < Integer.parseInt(p.getOrDefault("pageSize", "100"))
                            && ("true".equals(p.get("containsDisabled")) || "1".equals(DataStore.str(u, "status")))) {
                        JsonObject row = new JsonObject();
                        row.addProperty("id", DataStore.str(u, "id"));
                        row.addProperty("name", DataStore.str(u, "name"));
                        row.addProperty("pinyin", DataStore.str(u, "english_name").toLowerCase());
                        result.add(row);
                    }
                }
                JsonObject page = new JsonObject();
                page.add("result", result);
                o.add("page", page);
                return o;
            }
            if (me == null) {
                o.addProperty("succeed", "false");
                o.addProperty("message", "not logged in");
                return o;
            }
            if ("/api/tenant/list".equals(path)) {
                JsonArray all = new JsonArray();
                for (JsonObject t : teamsTenants()) {
                    JsonObject row = new JsonObject();
                    row.addProperty("tenantKey", DataStore.str(t, "id"));
                    row.addProperty("employeeId", DataStore.str(me, "id") + "@" + DataStore.str(t, "id"));
                    row.addProperty("tenantName", DataStore.str(t, "tenant_name"));
                    row.addProperty("isCurrent", DataStore.str(t, "id").equals(DataStore.str(teamsTenant(me), "id")));
                    all.add(row);
                }
                o.add("allTenants", all);
                return o;
            }
            // change: the account is the employee id of the list ("user@tenant")
            String account = p.getOrDefault("account", "");
            JsonObject tenant = null;
            for (JsonObject t : teamsTenants()) {
                if (account.equals(DataStore.str(me, "id") + "@" + DataStore.str(t, "id"))) {
                    tenant = t;
                }
            }
            if (tenant == null) {
                o.addProperty("succeed", false);
                return o;
            }
            me.addProperty("teams_tenant", DataStore.str(tenant, "id"));
            store.save();
            String token = store.newToken(DataStore.str(me, "id"));
            o.addProperty("succeed", true);
            o.addProperty("jsessionid", token);
            o.addProperty("employeeid", DataStore.str(me, "id"));
            o.addProperty("cid", DataStore.str(tenant, "corpid"));
            o.addProperty("gcid", DataStore.str(tenant, "corpid"));
            o.addProperty("imAppKey", DataStore.str(tenant, "id"));
            o.addProperty("imTicketStr", token);
        }
        return o;
    }

    /** The data file's tenant, then its other tenants ("tenants"). */
    private List<JsonObject> teamsTenants() {
        List<JsonObject> list = new ArrayList<>();
        list.add(store.object("tenant"));
        for (JsonElement e : store.array("tenants")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** The tenant that the user last changed to in the teams demo, else the data file's tenant. */
    private JsonObject teamsTenant(JsonObject u) {
        for (JsonObject t : teamsTenants()) {
            if (DataStore.str(t, "id").equals(DataStore.str(u, "teams_tenant"))) {
                return t;
            }
        }
        return store.object("tenant");
    }

    private JsonObject login(Map<String, String> p) {
        JsonObject u;
        synchronized (store) {
            u = store.userByLogin(p.getOrDefault("loginid", ""));
        }
        if (u == null) {
            return error("101", "user does not exist");
        }
        if (!DataStore.str(u, "password").equals(loginPassword(p.get("password")))) {
            return error("102", "wrong password");
        }
        JsonObject o = ok();
        String id = DataStore.str(u, "id");
        o.addProperty("access_token", store.newToken(id));
        o.addProperty("base_user_id", id);
        o.addProperty("base_user_name", DataStore.str(u, "name"));
        o.addProperty("base_nick_name", DataStore.str(u, "english_name"));
        o.addProperty("mobile", DataStore.str(u, "mobile"));
        o.addProperty("gender", DataStore.str(u, "gender"));
        o.add("avatar", store.personJson(u).get("avatar"));
        o.addProperty("work_cond_icon", DataStore.str(u, "work_cond_icon"));
        o.addProperty("work_cond_txt", DataStore.str(u, "work_cond_txt"));
        o.addProperty("face_login", "0");
        o.addProperty("face_hasset", DataStore.strings(store.array("faces_set")).contains(id) ? "1" : "0");
        o.addProperty("face_biopsy", "0");
        // the user's main tasks (TaskInfoManager.init): their cycle and list, where the data file names some
        JsonObject tasks;
        synchronized (store) {
            tasks = store.object("tasks").getAsJsonObject(id);
        }
        if (tasks != null) {
            o.add("main_task_cycle", tasks.get("main_task_cycle"));
            o.add("tasklist", tasks.get("tasklist"));
        }
        return o;
    }

    /** A new user with the mobile number as login (register), or a new password for the user of the number. */
    private JsonObject register(Map<String, String> p, boolean isNew) {
        String mobile = p.getOrDefault("mobile", "");
        if (!DataStore.str(store.object("sms"), "code").equals(p.get("sms_code"))) {
            return error("110", "wrong verification code");
        }
        JsonObject u = store.find("users", "mobile", mobile);
        if (isNew) {
            if (u != null || mobile.isEmpty()) {
                return error("111", "the number is already registered");
            }
            int id = 0;
            for (JsonElement e : store.array("users")) {
                id = Math.max(id, Integer.parseInt(DataStore.str(e.getAsJsonObject(), "id")));
            }
            u = new JsonObject();
            u.addProperty("id", String.valueOf(id + 1));
            u.addProperty("loginid", mobile);
            u.addProperty("name", mobile);
            u.addProperty("mobile", mobile);
            u.addProperty("status", "1");
            u.addProperty("changed", String.valueOf(System.currentTimeMillis()));
            store.array("users").add(u);
        } else if (u == null) {
            return error("101", "user does not exist");
        }
        u.addProperty("password", p.getOrDefault("password", ""));
        store.save();
        return ok();
    }

    /**
     * The users and departments as HrmUtil copies them: all of them (datatype 1) where lastsynctime is
     * empty, else those whose "changed" time is not before it (a user no longer active in user_del_id);
     * rows as arrays in the order that HrmUtil inserts them; synctime is the next call's lastsynctime.
     */
    private JsonObject hrmSync(String lastsynctime) {
        long since = lastsynctime.matches("\\d+") ? Long.parseLong(lastsynctime) : -1;
        JsonObject o = ok();
        o.addProperty("synctime", String.valueOf(System.currentTimeMillis()));
        o.addProperty("datatype", since < 0 ? "1" : "0");
        JsonArray users = new JsonArray();
        JsonArray deleted = new JsonArray();
        JsonArray all = store.array("users");
        for (int i = 0; i < all.size(); i++) {
            JsonObject u = all.get(i).getAsJsonObject();
            boolean active = "1".equals(DataStore.str(u, "status"));
            if (since >= 0 && changed(u) < since) {
                continue;
            }
            if (!active) {
                if (since >= 0) {
                    deleted.add(DataStore.str(u, "id"));
                }
                continue;
            }
            // the branch: the department at the top of the user's
            JsonObject top = store.find("departments", "id", DataStore.str(u, "dept"));
            while (top != null && store.find("departments", "id", DataStore.str(top, "parent")) != null) {
                top = store.find("departments", "id", DataStore.str(top, "parent"));
            }
            // id, name, pinyin, branch, department, all departments, manager, avatar, mobile, telephone, position, work code, order, gender
            String[] row = {DataStore.str(u, "id"), DataStore.str(u, "name"), DataStore.str(u, "english_name").toLowerCase(),
                    top == null ? "" : DataStore.str(top, "id"), DataStore.str(u, "dept"), DataStore.str(u, "dept"),
                    DataStore.str(u, "manager"), DataStore.str(u, "avatar"), DataStore.str(u, "mobile"), DataStore.str(u, "telephone"),
                    DataStore.str(u, "position"), DataStore.str(u, "id"), String.valueOf(i + 1), DataStore.str(u, "gender")};
            users.add(DataStore.toArray(java.util.Arrays.asList(row)));
        }
        JsonArray depts = new JsonArray();
        JsonArray allDepts = store.array("departments");
        for (int i = 0; i < allDepts.size(); i++) {
            JsonObject d = allDepts.get(i).getAsJsonObject();
            if (since < 0 || changed(d) >= since) {
                // id, name, parent, order, type (1 a branch at the top, 2 a department)
                String parent = DataStore.str(d, "parent");
                String[] row = {DataStore.str(d, "id"), DataStore.str(d, "name"), parent, String.valueOf(i + 1), parent.isEmpty() ? "1" : "2"};
                depts.add(DataStore.toArray(java.util.Arrays.asList(row)));
            }
        }
        o.add("user_data", users);
        o.add("dept_data", depts);
        o.add("user_del_id", deleted);
        // the avatars as the server's people carry them (DataStore.personJson): one colour, the name's first letter
        JsonObject rule = new JsonObject();
        rule.addProperty("bgcolor1", "#3D7FE3");
        rule.addProperty("bgcolor2", "#3D7FE3");
        rule.addProperty("mmessagerurl", "");
        rule.addProperty("fmessagerurl", "");
        rule.addProperty("showtype", "1");
        o.addProperty("avatar_rule", rule.toString());
        return o;
    }

    /** When a user or department last changed (its "changed", ms); 0 for those of the data file's start. */
    private static long changed(JsonObject record) {
        String changed = DataStore.str(record, "changed");
        return changed.isEmpty() ? 0 : Long.parseLong(changed);
    }

    /** The password as sent: encrypted with login_public_key, or plain where the program had no key. */
    private String loginPassword(String sent) {
        if (sent == null) {
            return null;
        }
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, loginKey.getPrivate());
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(sent)), StandardCharsets.UTF_8);
        } catch (Exception notEncrypted) {
            return sent;
        }
    }

    private JsonObject api(String path, Map<String, String> p, String me) {
        JsonObject tenant = store.object("tenant");
        switch (path) {
            case "/api/passport/logout":
                return ok();
            case "/api/video/getrtmtoken": {
                // The call signalling's app id and the user's token (RongIM.getSwToken reads them).
                JsonObject o = ok();
                o.addProperty("appid", "replacement");
                o.addProperty("rtm_token", "rtm-" + me);
                return o;
            }
            case "/api/video/getchannelkey": {
                // the key of a call's channel (VoiceUtils.getChannelKey); no private call servers
                JsonObject o = ok();
                o.addProperty("channel_key", "key-" + p.getOrDefault("channel_name", ""));
                o.addProperty("private_enable", "0");
                return o;
            }
            case "/api/video/chat/call/save":
                return ok();
            case "/api/tenant/joinlist": {
                JsonObject o = ok();
                o.addProperty("main_tenant_id", DataStore.str(tenant, "id"));
                JsonArray list = new JsonArray();
                list.add(tenant);
                o.add("tenantlist", list);
                return o;
            }
            case "/api/baseuser/get": {
                JsonObject u = store.user(p.getOrDefault("id", me));
                if (u == null) {
                    return error("103", "user does not exist");
                }
                JsonObject o = ok();
                JsonObject person = store.personJson(u);
                // the person may be called over the net (PersonCardActivity offers voice and video calls)
                person.addProperty("call", "true");
                for (Map.Entry<String, JsonElement> e : person.entrySet()) {
                    o.add(e.getKey(), e.getValue());
                }
                o.addProperty("main_tenant_id", DataStore.str(tenant, "id"));
                o.addProperty("tenantId", DataStore.str(tenant, "id"));
                JsonArray attends = store.object("attends").getAsJsonArray(me);
                o.addProperty("isattend", String.valueOf(attends != null && DataStore.strings(attends).contains(DataStore.str(u, "id"))));
                JsonArray userlist = new JsonArray();
                userlist.add(person);
                o.add("userlist", userlist);
                return o;
            }
            case "/api/baseuser/contacts/get": {
                JsonObject o = ok();
                JsonArray list = new JsonArray();
                JsonArray mine = store.object("contacts").getAsJsonArray(me);
                for (String id : DataStore.strings(mine)) {
                    JsonObject u = store.user(id);
                    if (u != null) {
                        // The contact list names the departments (HrmUtil reads the first name).
                        JsonObject person = store.personJson(u);
                        JsonArray names = new JsonArray();
                        for (JsonElement d : person.getAsJsonArray("deptlist")) {
                            names.add(DataStore.str(d.getAsJsonObject(), "name"));
                        }
                        person.add("deptlist", names);
                        list.add(person);
                    }
                }
                o.add("contactlist", list);
                return o;
            }
            case "/api/baseuser/simplelist":
            case "/api/user/client/subordinate":
            case "/api/user/client/search":
            case "/api/baseuser/attend/get": {
                JsonObject o = ok();
                JsonArray list = new JsonArray();
                List<String> attends = DataStore.strings(store.object("attends").getAsJsonArray(me));
                String manager = p.getOrDefault("userid", me);
                String keyword = p.getOrDefault("keyword", "");
                for (JsonElement e : store.array("users")) {
                    JsonObject u = e.getAsJsonObject();
                    if (path.endsWith("simplelist")
                            || (path.endsWith("subordinate") && manager.equals(DataStore.str(u, "manager")))
                            || (path.endsWith("search") && DataStore.str(u, "name").toLowerCase().contains(keyword.toLowerCase()))
                            || (path.endsWith("attend/get") && attends.contains(DataStore.str(u, "id")))) {
                        // these lists name the departments (ContactsAllPersonActivity reads the first name)
                        JsonObject person = store.personJson(u);
                        JsonArray names = new JsonArray();
                        for (JsonElement d : person.getAsJsonArray("deptlist")) {
                            names.add(DataStore.str(d.getAsJsonObject(), "name"));
                        }
                        person.add("deptlist", names);
                        // the contacts search reads a found person's "id" (ContactsFragment)
                        person.addProperty("id", DataStore.str(u, "id"));
                        list.add(person);
                    }
                }
                o.add(path.endsWith("attend/get") ? "attendlist" : "userlist", list);
                // the search names the keyword it answers (the message search drops a stale answer)
                o.addProperty("keyword", keyword);
                return o;
            }
            case "/api/baseuser/update": {
                JsonObject u = store.user(me);
                String[][] fields = {{"base_user_name", "name"}, {"base_nick_name", "english_name"}, {"gender", "gender"},
                        {"email", "email"}, {"birthday", "birthday"}, {"avatar", "avatar"}};
                for (String[] f : fields) {
                    if (p.containsKey(f[0])) {
                        u.addProperty(f[1], p.get(f[0]));
                    }
                }
                u.addProperty("changed", String.valueOf(System.currentTimeMillis()));
                store.save();
                return ok();
            }
            case "/api/baseuser/contacts/add":
            case "/api/baseuser/contacts/delete":
            case "/api/baseuser/attend/add":
            case "/api/baseuser/attend/delete":
                // the callers send {"base_user_ids": [id]}
                return editList(path.contains("contacts") ? "contacts" : "attends", me, String.valueOf(p.getOrDefault("base_user_ids", p.getOrDefault("id", p.get("base_user_id")))).replaceAll("[\\[\\]\" ]", ""), path.endsWith("add"));
            case "/api/department/client/child":
                return departmentChild(p.getOrDefault("deptid", ""), me, p.get("fetch_mine"));
            // the contacts' copy on the phone (HrmUtil.syncHrmResourceData, at the settings' sync_url)
            case "/api/hrm/sync":
                return hrmSync(p.getOrDefault("lastsynctime", ""));
            case "/api/department/client/list": {
                JsonObject o = ok();
                o.add("department", store.array("departments"));
                return o;
            }
            case "/api/department/client/mydept": {
                JsonObject o = ok();
                JsonArray list = new JsonArray();
                JsonObject d = store.find("departments", "id", DataStore.str(store.user(me), "dept"));
                if (d != null) {
                    // with its people (the common groups screen reads each department's userlist)
                    d = d.deepCopy();
                    JsonArray users = new JsonArray();
                    for (JsonElement e : store.array("users")) {
                        if (DataStore.str(e.getAsJsonObject(), "dept").equals(DataStore.str(d, "id"))) {
                            users.add(store.personJson(e.getAsJsonObject()));
                        }
                    }
                    d.add("userlist", users);
                    d.addProperty("total_count", String.valueOf(users.size()));
                    list.add(d);
                }
                o.add("department", list);
                return o;
            }
            case "/api/user/client/list": {
                JsonObject o = ok();
                JsonArray list = new JsonArray();
                String dept = p.getOrDefault("department_id", "");
                boolean children = "1".equals(p.get("fetch_child"));
                for (JsonElement e : store.array("users")) {
                    JsonObject u = e.getAsJsonObject();
                    if (dept.isEmpty() || inDepartment(DataStore.str(u, "dept"), dept, children)) {
                        list.add(store.personJson(u));
                    }
                }
                o.add("userlist", list);
                return o;
            }
            case "/api/group/client/list": {
                JsonObject o = ok();
                JsonArray list = new JsonArray();
                for (JsonElement e : store.array("common_groups")) {
                    JsonObject g = e.getAsJsonObject().deepCopy();
                    JsonArray users = new JsonArray();
                    for (String id : DataStore.strings(g.getAsJsonArray("members"))) {
                        JsonObject u = store.user(id);
                        if (u != null) {
                            users.add(store.personJson(u));
                        }
                    }
                    g.remove("members");
                    // its people, as OrganizationActivity reads them: under "group_user"
                    JsonObject groupUser = new JsonObject();
                    groupUser.add("userlist", users);
                    groupUser.add("department", new JsonArray());
                    g.add("group_user", groupUser);
                    g.addProperty("total_count", String.valueOf(users.size()));
                    list.add(g);
                }
                o.add("commonlist", list);
                o.add("mylist", new JsonArray());
                return o;
            }
            case "/api/agent/client/list": {
                JsonObject o = ok();
                o.add("agentlist", store.array("agents"));
                return o;
            }
            case "/api/agent/client/link/home": {
                // the app's home page: its "url", else the page that this replacement serves for it
                String agentid = p.getOrDefault("agentid", "");
                JsonObject agent = store.find("agents", "agentid", agentid);
                if (agent == null) {
                    return error("109", "app does not exist");
                }
                String url = DataStore.str(agent, "url");
                JsonObject o = ok();
                o.addProperty("tourl", url.isEmpty() ? "http://" + HOST + ":" + getHttpPort() + "/emp/agent/home?agentid=" + agentid : url);
                return o;
            }
            // a group's tasks (TaskMessageManager), through the forward to the project module: kept per group in "group_tasks"
            case "/api/integrate/forward":
                return groupTask(p.getOrDefault("request_url", ""), p, me);
            // a card in a chat opened (FuncUtil.opemH5Msg): a task's own page, else the card's link
            case "/api/agent/client/link/msg": {
                JsonObject task = findTask(p.getOrDefault("target_id", ""), p.getOrDefault("shareid", ""));
                String url = "task".equals(p.get("sharetype")) && task != null
                        ? "http://" + HOST + ":" + getHttpPort() + "/emp/prjdev/task?groupid=" + p.get("target_id") + "&taskid=" + p.get("shareid")
                        : p.getOrDefault("linkurl", "");
                if (url.isEmpty()) {
                    return error("109", "nothing to open");
                }
                JsonObject o = ok();
                o.addProperty("tourl", url);
                o.add("toheaders", new JsonArray());
                return o;
            }
            // a link card forwarded to a chat (CommonRequest.linkShareRequest): the share is taken
            case "/api/agent/client/link/share":
                return ok();
            case "/api/agent/client/link/extend": {
                // the chat input's extensions by company: none here
                JsonObject o = ok();
                o.addProperty("version", "1");
                o.add("tenantlist", new JsonArray());
                return o;
            }
            case "/api/scan/client/action/convert": {
                // what a scanned code opens: a web address in the web view (action_type 1), other text on the result screen
                String content = p.getOrDefault("content", "").trim();
                boolean web = content.toLowerCase().startsWith("http://") || content.toLowerCase().startsWith("https://");
                JsonObject o = ok();
                o.addProperty("action_type", web ? 1 : 0);
                o.addProperty("action_setting", web ? content : "");
                return o;
            }
            case "/api/msg/ding/create":
                return dingCreate(p, me);
            case "/api/baseuser/workcond/list": {
                JsonObject o = ok();
                o.add("syslist", store.array("work_conds"));
                o.add("commonlist", new JsonArray());
                return o;
            }
            case "/api/baseuser/workcond/set": {
                JsonObject u = store.user(me);
                u.addProperty("work_cond_icon", p.getOrDefault("work_cond_icon", ""));
                u.addProperty("work_cond_txt", p.getOrDefault("work_cond_txt", ""));
                store.save();
                return ok();
            }
            case "/api/baseuser/updatepassword": {
                JsonObject u = store.user(me);
                if (!DataStore.str(u, "password").equals(p.get("old_pwd"))) {
                    return error("105", "old password is wrong");
                }
                u.addProperty("password", p.getOrDefault("new_pwd", ""));
                store.save();
                return ok();
            }
            // Security's face row (PatternLockActivity): whether the user has a face set (the data file's "faces_set")
            case "/api/face/library": {
                JsonObject o = ok();
                o.addProperty("face_hasset", DataStore.strings(store.array("faces_set")).contains(me) ? "1" : "0");
                return o;
            }
            // a forward's files (CommonRequest.shareRequest): the users and groups it goes to may fetch them, kept on each media
            case "/api/media/share": {
                List<JsonObject> media = new ArrayList<>();
                for (String id : p.getOrDefault("media_ids", "").split(",")) {
                    JsonObject m = store.find("media", "id", id.trim());
                    if (m == null) {
                        return error("108", "media " + id.trim() + " does not exist");
                    }
                    media.add(m);
                }
                for (JsonObject m : media) {
                    String[][] lists = {{"shared_users", p.getOrDefault("touserids", "")}, {"shared_groups", p.getOrDefault("togroupids", "")}};
                    for (String[] l : lists) {
                        List<String> ids = DataStore.strings(m.getAsJsonArray(l[0]));
                        for (String id : l[1].split(",")) {
                            if (!id.trim().isEmpty() && !ids.contains(id.trim())) {
                                ids.add(id.trim());
                            }
                        }
                        m.add(l[0], DataStore.toArray(ids));
                    }
                }
                store.save();
                return ok();
            }
            // each user's quick phrases, kept as the phrase screens save them: {"list": [{"name", "value"}]}
            case "/api/msg/phrase/list": {
                JsonObject o = ok();
                JsonArray mine = store.object("phrases").getAsJsonArray(me);
                o.add("list", mine == null ? new JsonArray() : mine);
                return o;
            }
            case "/api/msg/phrase/save":
                store.object("phrases").add(me, JsonParser.parseString(p.getOrDefault("list", "[]")).getAsJsonArray());
                store.save();
                return ok();
            case "/api/msg/sensitive/list": {
                JsonObject o = ok();
                o.add("words", store.array("sensitive_words"));
                return o;
            }
            // the users of the ids posted (a JSON array), each with "send": may be written to (not disabled)
            case "/api/baseuser/list": {
                JsonObject o = ok();
                JsonArray list = new JsonArray();
                for (JsonElement e : JsonParser.parseString(p.getOrDefault("body", "[]")).getAsJsonArray()) {
                    JsonObject u = store.user(e.getAsString());
                    if (u != null) {
                        JsonObject person = store.personJson(u);
                        person.addProperty("id", DataStore.str(u, "id"));
                        person.addProperty("send", "1".equals(DataStore.str(u, "status")));
                        list.add(person);
                    }
                }
                o.add("userlist", list);
                return o;
            }
            // which of the ids have the user on their black list (the data file's "blacklist": user -> ids)
            case "/api/baseuser/blacklist": {
                JsonArray list = new JsonArray();
                StringBuilder names = new StringBuilder();
                for (String id : p.getOrDefault("ids", "").split(",")) {
                    JsonObject u = store.user(id.trim());
                    if (u != null && DataStore.strings(store.object("blacklist").getAsJsonArray(DataStore.str(u, "id"))).contains(me)) {
                        JsonObject b = new JsonObject();
                        b.addProperty("userid", DataStore.str(u, "id"));
                        b.addProperty("username", DataStore.str(u, "name"));
                        list.add(b);
                        names.append(names.length() > 0 ? ", " : "").append(DataStore.str(u, "name"));
                    }
                }
                JsonObject o = list.size() == 0 ? ok() : error("0", names + " put you on the black list");
                o.add("blacklist", list);
                return o;
            }
            // an uploaded log (UploadLogDialogFragment): kept with the client's info where logFileId names a kept file
            case "/api/log/client/report": {
                if (store.find("media", "id", p.getOrDefault("logFileId", "")) == null) {
                    return error("108", "log file " + p.getOrDefault("logFileId", "") + " does not exist");
                }
                JsonObject report = new JsonObject();
                report.addProperty("user", me);
                report.addProperty("time", System.currentTimeMillis());
                for (Map.Entry<String, String> e : p.entrySet()) {
                    report.addProperty(e.getKey(), e.getValue());
                }
                store.array("log_reports").add(report);
                store.save();
                return ok();
            }
            // the main tasks' reports (task.request): kept under the user
            case "/api/task/client/active":
            case "/api/task/client/attendance":
            case "/api/task/client/location": {
                JsonObject report = new JsonObject();
                report.addProperty("task", path.substring(path.lastIndexOf('/') + 1));
                report.addProperty("time", System.currentTimeMillis());
                for (Map.Entry<String, String> e : p.entrySet()) {
                    report.addProperty(e.getKey(), e.getValue());
                }
                JsonObject all = store.object("task_reports");
                if (!all.has(me)) {
                    all.add(me, new JsonArray());
                }
                all.getAsJsonArray(me).add(report);
                store.save();
                return ok();
            }
            default:
                return null;
        }
    }

    /**
     * The project module's group calls (form fields as TaskMessageManager posts them), answered
     * with "flag": checkPrjGroup (the user is in the group), createTaskInfo (a task for a member,
     * with "taskid" and "taskurl") and createTaskFeedback (kept under the task).
     */
    private JsonObject groupTask(String call, Map<String, String> p, String me) {
        String groupId = p.getOrDefault("groupid", "");
        JsonObject g = store.group(groupId);
        List<String> members = g == null ? new ArrayList<>() : DataStore.strings(g.getAsJsonArray("members"));
        JsonObject o = new JsonObject();
        o.addProperty("flag", false);
        if (!members.contains(me)) {
            o.addProperty("msg", "not a member of the group");
            return o;
        }
        JsonObject all = store.object("group_tasks");
        if (!all.has(groupId)) {
            all.add(groupId, new JsonArray());
        }
        switch (call) {
            case "/api/prjdev/mobile/msggroup/checkPrjGroup":
                o.addProperty("flag", true);
                return o;
            case "/api/prjdev/mobile/msggroup/createTaskInfo": {
                String leader = p.getOrDefault("taskleader", "");
                if (!members.contains(leader) || p.getOrDefault("taskname", "").trim().isEmpty()) {
                    o.addProperty("msg", "no task name, or the person in charge is not in the group");
                    return o;
                }
                JsonObject task = new JsonObject();
                String id = store.nextId("task");
                task.addProperty("taskid", id);
                task.addProperty("taskname", p.get("taskname"));
                task.addProperty("taskleader", leader);
                task.addProperty("operator", me);
                task.addProperty("create_time", System.currentTimeMillis());
                task.add("feedback", new JsonArray());
                all.getAsJsonArray(groupId).add(task);
                store.save();
                o.addProperty("flag", true);
                o.addProperty("taskid", id);
                o.addProperty("taskurl", "http://" + HOST + ":" + getHttpPort() + "/emp/prjdev/task?groupid=" + groupId + "&taskid=" + id);
                return o;
            }
            case "/api/prjdev/mobile/msggroup/createTaskFeedback": {
                JsonObject task = findTask(groupId, p.getOrDefault("taskid", ""));
                if (task == null) {
                    o.addProperty("msg", "task does not exist");
                    return o;
                }
                JsonObject feedback = new JsonObject();
                feedback.addProperty("operator", me);
                feedback.addProperty("feedbackcontent", p.getOrDefault("feedbackcontent", ""));
                for (String key : new String[]{"accids", "docids", "requestids"}) {
                    feedback.addProperty(key, p.getOrDefault(key, ""));
                }
                feedback.addProperty("time", System.currentTimeMillis());
                task.getAsJsonArray("feedback").add(feedback);
                store.save();
                o.addProperty("flag", true);
                return o;
            }
            default:
                return null;
        }
    }

    /** A task of the group's in "group_tasks", or null. */
    private JsonObject findTask(String groupId, String taskId) {
        synchronized (store) {
            JsonArray tasks = store.object("group_tasks").getAsJsonArray(groupId);
            for (JsonElement e : tasks == null ? new JsonArray() : tasks) {
                if (taskId.equals(DataStore.str(e.getAsJsonObject(), "taskid"))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject editList(String name, String me, String ids, boolean add) {
        JsonObject all = store.object(name);
        List<String> list = DataStore.strings(all.getAsJsonArray(me));
        for (String id : String.valueOf(ids).split(",")) {
            if (store.user(id) == null) {
                continue;
            }
            list.remove(id);
            if (add) {
                list.add(id);
            }
        }
        all.add(me, DataStore.toArray(list));
        store.save();
        return ok();
    }

    private boolean inDepartment(String dept, String root, boolean children) {
        while (!dept.isEmpty()) {
            if (dept.equals(root)) {
                return true;
            }
            if (!children) {
                return false;
            }
            dept = DataStore.str(store.find("departments", "id", dept), "parent");
        }
        return false;
    }

    /** The people and the subdepartments directly under a department ("0" or "": the top). */
    private JsonObject departmentChild(String deptId, String me, String fetchMine) {
        if ("0".equals(deptId)) {
            deptId = "";
        }
        if (deptId.isEmpty() && "1".equals(fetchMine)) {
            // "my department": the top is the user's own department.
            JsonObject o = ok();
            JsonArray list = new JsonArray();
            JsonObject d = store.find("departments", "id", DataStore.str(store.user(me), "dept"));
            if (d != null) {
                list.add(d);
            }
            o.add("department", list);
            return o;
        }
        // "my subordinates" (fetch_mine 2): only the people whose manager the user is, under the
        // departments that hold them.
        boolean subordinates = "2".equals(fetchMine);
        if (deptId.isEmpty() && subordinates) {
            JsonObject o = ok();
            JsonArray list = new JsonArray();
            for (JsonElement e : store.array("users")) {
                JsonObject d = store.find("departments", "id", DataStore.str(e.getAsJsonObject(), "dept"));
                if (me.equals(DataStore.str(e.getAsJsonObject(), "manager")) && d != null && !list.contains(d)) {
                    list.add(d);
                }
            }
            o.add("department", list);
            return o;
        }
        JsonObject o = ok();
        JsonArray users = new JsonArray();
        for (JsonElement e : store.array("users")) {
            JsonObject u = e.getAsJsonObject();
            if (subordinates && !me.equals(DataStore.str(u, "manager"))) {
                continue;
            }
            if (!deptId.isEmpty() && DataStore.str(u, "dept").equals(deptId)) {
                JsonObject person = store.personJson(u);
                person.addProperty("inline", "0");
                users.add(person);
            }
        }
        JsonArray depts = new JsonArray();
        for (JsonElement e : store.array("departments")) {
            JsonObject d = e.getAsJsonObject();
            if (DataStore.str(d, "parent").equals(deptId)) {
                JsonObject dept = new JsonObject();
                dept.addProperty("id", DataStore.str(d, "id"));
                dept.addProperty("name", DataStore.str(d, "name"));
                int count = 0;
                for (JsonElement ue : store.array("users")) {
                    if (inDepartment(DataStore.str(ue.getAsJsonObject(), "dept"), DataStore.str(d, "id"), true)
                            && (!subordinates || me.equals(DataStore.str(ue.getAsJsonObject(), "manager")))) {
                        count++;
                    }
                }
                if (subordinates && count == 0) {
                    continue;
                }
                dept.addProperty("total_count", String.valueOf(count));
                dept.addProperty("inline_count", "0");
                depts.add(dept);
            }
        }
        o.add("userlist", users);
        o.add("department", depts);
        return o;
    }

    private JsonObject dingCreate(Map<String, String> p, String me) {
        String to = p.getOrDefault("touserids", "");
        List<String> receivers = new ArrayList<>();
        for (String id : to.split(",")) {
            JsonObject u = store.user(id.trim());
            if (u != null) {
                receivers.add(DataStore.str(u, "id"));
            }
        }
        if (receivers.isEmpty()) {
            return error("106", "no receiver");
        }
        JsonObject ding = new JsonObject();
        String id = store.nextId("ding");
        ding.addProperty("dingid", id);
        ding.addProperty("sendid", me);
        ding.add("receivers", DataStore.toArray(receivers));
        ding.add("readers", new JsonArray());
        ding.addProperty("msg_content", p.getOrDefault("msg_content", ""));
        ding.addProperty("msg_type", p.getOrDefault("msg_type", ""));
        ding.addProperty("send_type", p.getOrDefault("send_type", ""));
        ding.addProperty("send_time", p.getOrDefault("send_time", String.valueOf(System.currentTimeMillis())));
        ding.addProperty("messageid", p.getOrDefault("messageid", ""));
        ding.addProperty("create_time", System.currentTimeMillis());
        store.array("dings").add(ding);
        store.save();
        JsonObject o = ok();
        o.addProperty("dingid", id);
        return o;
    }

    // ------------------------------------------------------------------ media

    private void mediaGet(HttpExchange ex, String id) throws IOException {
        JsonObject m;
        synchronized (store) {
            m = store.find("media", "id", String.valueOf(id));
        }
        if (m == null) {
            send(ex, null, null);
            return;
        }
        ex.getResponseHeaders().set("Content-Disposition", "attachment;filename=" + DataStore.str(m, "name"));
        send(ex, DataStore.str(m, "type"), Base64.getDecoder().decode(DataStore.str(m, "content")));
    }

    /** A page of the server's own (Settings' do not disturb, a chat's report): a plain page with the data file's title and text. */
    private void clientPage(HttpExchange ex, String name) throws IOException {
        JsonObject page;
        synchronized (store) {
            page = store.object("pages").getAsJsonObject(name);
        }
        if (page == null) {
            send(ex, null, null);
            return;
        }
        String title = DataStore.str(page, "title").replace("&", "&amp;").replace("<", "&lt;");
        String text = DataStore.str(page, "text").replace("&", "&amp;").replace("<", "&lt;");
        send(ex, "text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text
                + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** An app's home page: a plain page with the app's name. */
    private void agentHome(HttpExchange ex, String agentid) throws IOException {
        JsonObject agent;
        synchronized (store) {
            agent = store.find("agents", "agentid", String.valueOf(agentid));
        }
        if (agent == null) {
            send(ex, null, null);
            return;
        }
        String name = DataStore.str(agent, "name").replace("&", "&amp;").replace("<", "&lt;");
        send(ex, "text/html; charset=utf-8", ("<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1></body></html>")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** A group's task: a plain page with its name, group, person in charge and feedback. */
    private void taskPage(HttpExchange ex, String groupId, String taskId) throws IOException {
        JsonObject task = findTask(groupId, taskId);
        if (task == null) {
            send(ex, null, null);
            return;
        }
        StringBuilder html = new StringBuilder();
        synchronized (store) {
            html.append("<html><head><title>").append(escape(DataStore.str(task, "taskname"))).append("</title></head><body><h1>")
                    .append(escape(DataStore.str(task, "taskname"))).append("</h1><p>Group: ").append(escape(DataStore.str(store.group(groupId), "name")))
                    .append("</p><p>In charge: ").append(escape(DataStore.str(store.user(DataStore.str(task, "taskleader")), "name")))
                    .append("</p><p>Created by: ").append(escape(DataStore.str(store.user(DataStore.str(task, "operator")), "name"))).append("</p><ul>");
            for (JsonElement e : task.getAsJsonArray("feedback")) {
                JsonObject f = e.getAsJsonObject();
                html.append("<li>").append(escape(DataStore.str(store.user(DataStore.str(f, "operator")), "name"))).append(": ")
                        .append(escape(DataStore.str(f, "feedbackcontent"))).append("</li>");
            }
        }
        send(ex, "text/html; charset=utf-8", html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;");
    }

    /** Keeps the file part of a multipart upload as a new media entry. */
    private JsonObject upload(String contentType, byte[] body, Map<String, String> params) throws IOException {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String name = null;
        String type = "application/octet-stream";
        byte[] data = null;
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            int fn = head.indexOf("filename=\"");
            if (fn >= 0) {
                name = URLDecoder.decode(head.substring(fn + 10, head.indexOf('"', fn + 10)), "UTF-8");
                int ct = head.toLowerCase().indexOf("content-type:");
                if (ct >= 0) {
                    type = head.substring(ct + 13).split("\r\n")[0].trim();
                }
                data = content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        if (data == null) {
            return error("107", "no file");
        }
        JsonObject m = new JsonObject();
        synchronized (store) {
            String id = store.nextId("media");
            m.addProperty("id", id);
            m.addProperty("name", name);
            m.addProperty("type", type);
            m.addProperty("content", Base64.getEncoder().encodeToString(data));
            store.array("media").add(m);
            store.save();
        }
        JsonObject o = ok();
        o.addProperty("media_id", DataStore.str(m, "id"));
        o.addProperty("filename", name);
        o.addProperty("filesize", String.valueOf(data.length));
        return o;
    }

    // ------------------------------------------------------------------ helpers

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> params) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
    }

    private static void send(HttpExchange ex, JsonObject reply) throws IOException {
        send(ex, "application/json; charset=utf-8", reply == null ? null : reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Answers with the data of the type given; 404 where there is none. */
    private static void send(HttpExchange ex, String type, byte[] data) throws IOException {
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
