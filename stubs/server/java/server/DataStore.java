/*
 * Holds the whole data set as one Gson tree in memory and hands out its live parts, so callers
 * change it in place: array and object create a missing top-level entry on first use, and find
 * scans an array for the first object whose field, read as text by str, equals the value. str
 * turns a missing or JSON null field into an empty string. Ids such as "group3" come from
 * per-prefix counters kept in the tree, while access tokens live only in memory. Lookups by user
 * id drop anything from a "|" on, and a login name falls back to the user id.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The data of the server replacement (stands in for the program's own server): users with their
 * passwords, departments, groups and members, contacts, media, Ding records, messages and
 * settings. It is read from a copy of stubs/server/data.json made for each run, and every change
 * is written back to that copy, so the committed file stays as it is.
 */
public class DataStore {

    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private final Path file;
    private final JsonObject root;
    /** access token to user id, for the HTTP calls made after login. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public DataStore(Path dataFile) throws IOException {
        file = Files.createTempFile("server-data-", ".json");
        file.toFile().deleteOnExit();
        Files.copy(dataFile, file, StandardCopyOption.REPLACE_EXISTING);
        root = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public Path getFile() {
        return file;
    }

    synchronized void save() {
        try {
            // written beside the file and moved over it, so a reader never sees it half written
            Path next = file.resolveSibling(file.getFileName() + ".next");
            Files.write(next, gson.toJson(root).getBytes(StandardCharsets.UTF_8));
            Files.move(next, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    synchronized JsonArray array(String name) {
        if (!root.has(name)) {
            root.add(name, new JsonArray());
        }
        return root.getAsJsonArray(name);
    }

    synchronized JsonObject object(String name) {
        if (!root.has(name)) {
            root.add(name, new JsonObject());
        }
        return root.getAsJsonObject(name);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    synchronized JsonObject find(String arrayName, String key, String value) {
        for (JsonElement e : array(arrayName)) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** A user by id; an IM id of the form "id|udid" names the same user. */
    synchronized JsonObject user(String id) {
        if (id == null) {
            return null;
        }
        int bar = id.indexOf('|');
        return find("users", "id", bar >= 0 ? id.substring(0, bar) : id);
    }

    synchronized JsonObject userByLogin(String loginId) {
        JsonObject u = find("users", "loginid", loginId);
        return u != null ? u : user(loginId);
    }

    String newToken(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    String userOfToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    void dropToken(String token) {
        if (token != null) {
            tokens.remove(token);
        }
    }

    /** Whether password is the user's password or an access token issued to the user. */
    synchronized boolean checkPassword(String userId, String password) {
        JsonObject u = user(userId);
        if (u == null || password == null) {
            return false;
        }
        return password.equals(str(u, "password")) || str(u, "id").equals(tokens.get(password));
    }

    synchronized JsonObject group(String id) {
        return find("groups", "id", id);
    }

    synchronized String nextId(String prefix) {
        JsonObject counters = object("counters");
        int n = counters.has(prefix) ? counters.get(prefix).getAsInt() + 1 : 1;
        counters.addProperty(prefix, n);
        return prefix + n;
    }

    static List<String> strings(JsonArray a) {
        List<String> list = new ArrayList<>();
        if (a != null) {
            for (JsonElement e : a) {
                list.add(e.getAsString());
            }
        }
        return list;
    }

    static JsonArray toArray(List<String> list) {
        JsonArray a = new JsonArray();
        for (String s : list) {
            a.add(s);
        }
        return a;
    }

    /** The user's fields as the program's person lists and cards read them. */
    synchronized JsonObject personJson(JsonObject u) {
        JsonObject p = new JsonObject();
        p.addProperty("base_user_id", str(u, "id"));
        p.addProperty("base_user_name", str(u, "name"));
        p.addProperty("name", str(u, "name"));
        p.addProperty("english_name", str(u, "english_name"));
        p.addProperty("hrm_user_id", str(u, "id"));
        p.addProperty("position", str(u, "position"));
        p.addProperty("mobile", str(u, "mobile"));
        p.addProperty("telephone", str(u, "telephone"));
        p.addProperty("email", str(u, "email"));
        p.addProperty("gender", str(u, "gender"));
        p.addProperty("status", str(u, "status"));
        p.addProperty("user_type", "1");
        p.addProperty("work_cond_icon", str(u, "work_cond_icon"));
        p.addProperty("work_cond_txt", str(u, "work_cond_txt"));
        JsonObject avatar = new JsonObject();
        avatar.addProperty("media_id", str(u, "avatar"));
        avatar.addProperty("show_color", "#3D7FE3");
        String name = str(u, "name");
        avatar.addProperty("show_name", name.isEmpty() ? "" : name.substring(0, 1));
        p.add("avatar", avatar);
        JsonArray deptlist = new JsonArray();
        JsonObject dept = find("departments", "id", str(u, "dept"));
        if (dept != null) {
            JsonObject d = new JsonObject();
            d.addProperty("id", str(dept, "id"));
            d.addProperty("name", str(dept, "name"));
            JsonArray path = new JsonArray();
            for (JsonObject up = dept; up != null; up = find("departments", "id", str(up, "parent"))) {
                path.add(str(up, "name"));
            }
            JsonArray topDown = new JsonArray();
            for (int i = path.size() - 1; i >= 0; i--) {
                topDown.add(path.get(i));
            }
            d.add("path", topDown);
            deptlist.add(d);
        }
        p.add("deptlist", deptlist);
        JsonObject manager = user(str(u, "manager"));
        p.addProperty("manager_name", manager == null ? "" : str(manager, "name"));
        p.addProperty("tenant_id", str(object("tenant"), "id"));
        p.addProperty("tenant_name", str(object("tenant"), "tenant_name"));
        return p;
    }
}
