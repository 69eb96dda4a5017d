// Stands in for the app's backend server, which can't be had here: its in-memory state
// (users, sessions, records) and the read-only masters from the seed files.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class State {

    static final class User {
        int id;
        String login, email, phoneno, password, pin;
        boolean confirmed, card;
        Integer patientId, sex;
        Double height, weight;
        String nameFamily, nameGiven, birthday, recordedAt, cooperatedAt, createdAt, updatedAt;
        JsonObject target;
        final Set<String> groups = new LinkedHashSet<>();
        final Map<String, Integer> cooperations = new LinkedHashMap<>();
        final Map<String, TreeMap<String, JsonObject>> days = new HashMap<>();
        final List<JsonObject> diseases = new ArrayList<>();
        final TreeMap<String, JsonObject> sleeps = new TreeMap<>();
        final TreeMap<String, LinkedHashMap<String, JsonArray>> foods = new TreeMap<>();
        final List<JsonObject> rewards = new ArrayList<>();
        final List<JsonObject> dispensings = new ArrayList<>();
        final TreeMap<String, JsonObject> takings = new TreeMap<>();
        final List<JsonObject> prescriptions = new ArrayList<>();
        final List<JsonObject> familyDoctors = new ArrayList<>();
        final List<JsonObject> payments = new ArrayList<>();
        String rewardUuid;
        /** The day (yyyy-MM-dd) of the last log-in. */
        String loggedInOn;
        final List<JsonObject> cooperates = new ArrayList<>();
        final List<JsonObject> agreements = new ArrayList<>();
    }

    /** A log-in session; "taken" once the same user logged in elsewhere (answers 409). */
    static final class Session {
        final User user;
        boolean taken;
        Session(User user) { this.user = user; }
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, User> refreshTokens = new HashMap<>();
    final Map<String, User> oneTimeTokens = new HashMap<>();
    final Map<String, Map<String, List<JsonElement>>> posted = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    int uploadLimit = 10 * 1024 * 1024;
    private int nextId = 1000;
    private final SecureRandom random = new SecureRandom();

    final JsonObject version = J.seed("version.json").getAsJsonObject();
    final JsonArray diseases = J.seed("diseases.json").getAsJsonArray();
    final JsonArray medicines = J.seed("medicines.json").getAsJsonArray();
    final JsonArray facilities = J.seed("facilities.json").getAsJsonArray();
    final JsonArray subjects = J.seed("subjects.json").getAsJsonArray();
    final JsonArray partners = J.seed("partners.json").getAsJsonArray();
    final JsonArray prefectures = J.seed("prefectures.json").getAsJsonArray();
    final JsonObject cities = J.seed("cities.json").getAsJsonObject();

    int nextId() { return ++nextId; }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    String newPin() { return String.format("%04d", random.nextInt(10000)); }

    // ---- users and sessions ----

    static String key(String login) { return login == null ? null : login.trim().toLowerCase(Locale.ROOT); }

    static boolean isEmail(String login) { return login != null && login.contains("@"); }

    User newUser(String login, String password) {
        if (users.containsKey(key(login))) throw new IllegalArgumentException("user exists: " + login);
        User u = new User();
        u.id = nextId();
        u.login = login.trim();
        if (isEmail(login)) u.email = u.login; else u.phoneno = u.login;
        u.password = password;
        u.pin = newPin();
        u.createdAt = u.updatedAt = J.now();
        for (String c : new String[]{"fbt", "healthConnect", "ark", "tnt"}) u.cooperations.put(c, 0);
        users.put(key(login), u);
        return u;
    }

    User user(String login) {
        User u = users.get(key(login));
        if (u == null) throw new IllegalArgumentException("no such user: " + login);
        return u;
    }

    void deleteUser(User u) {
        users.values().remove(u);
        sessions.values().removeIf(s -> s.user == u);
        refreshTokens.values().removeIf(x -> x == u);
        oneTimeTokens.values().removeIf(x -> x == u);
    }

    /** A log-in: earlier sessions of the user become "taken elsewhere". LoginResponse fields. */
    JsonObject issueTokens(User u) {
        supersede(u);
        u.loggedInOn = J.today();
        String access = randomHex(20), refresh = randomHex(20);
        sessions.put(access, new Session(u));
        refreshTokens.put(refresh, u);
        return J.o("token_type", "bearer", "access_token", access, "expires_in", 3600, "refresh_token", refresh);
    }

    /** Links (1) or unlinks (0) an outside service; cooperated_at is the first link's time while any service is linked. */
    void cooperate(User u, String service, int status) {
        u.cooperations.put(service, status);
        if (!u.cooperations.containsValue(1)) u.cooperatedAt = null;
        else if (u.cooperatedAt == null) u.cooperatedAt = J.now();
    }

    void supersede(User u) {
        for (Session s : sessions.values()) if (s.user == u) s.taken = true;
    }

    String oneTimeToken(User u) {
        String t = randomHex(16);
        oneTimeTokens.put(t, u);
        return t;
    }

    /**
     * Finds the token in every form the app sends it: Authorization (Bearer), X-WLB-Authorization,
     * an access-token header, the access_token query parameter, or a JSON body field access_token.
     * Unknown or missing: 401 ErrorModel; a session taken by a log-in elsewhere: 409.
     */
    void authenticate(StubServer.Req r) {
        List<String> found = new ArrayList<>();
        for (String h : new String[]{"Authorization", "X-WLB-Authorization", "Access-Token", "X-Access-Token", "access_token"}) {
            String v = r.header(h);
            if (v != null) found.add(v);
        }
        if (r.q("access_token") != null) found.add(r.q("access_token"));
        if (r.body.length > 0 && r.body[0] == '{') {
            try {
                JsonElement t = r.obj().get("access_token");
                if (t != null && t.isJsonPrimitive()) found.add(t.getAsString());
            } catch (StubServer.HttpError ignored) {
                // not JSON: the token is not in the body
            }
        }
        boolean any = false;
        for (String raw : found) {
            String t = raw.trim().replaceFirst("(?i)^bearer\\s+", "").replaceFirst("^[?&]?access_token=", "").trim();
            if (t.isEmpty()) continue;
            any = true;
            Session s = sessions.get(t);
            if (s == null) continue;
            if (s.taken) throw StubServer.error(409, "logged in on another device");
            r.user = s.user;
            r.token = t;
            return;
        }
        throw StubServer.error(401, any ? "invalid access token" : "access token required");
    }

    // ---- patient JSON (PatientModel, UserDataResponse, ProfileResponse share it) ----

    JsonObject patientJson(User u) {
        JsonObject user = J.o("welvovan_user_id", u.id, "email", u.email, "phoneno", u.phoneno,
                "name_family", u.nameFamily, "name_given", u.nameGiven, "birthday", u.birthday, "sex", u.sex,
                "created_at", u.createdAt, "updated_at", u.updatedAt);
        JsonObject target = u.target != null ? u.target.deepCopy() : J.o(
                "weight", J.o("config_date", null, "target_date", null, "config_weight", null, "target_weight", null),
                "walking", J.o("step_count", null));
        JsonObject o = J.o("id", u.patientId, "height", u.height, "weight", u.weight, "recorded_at", u.recordedAt,
                "cooperated_at", u.cooperatedAt);
        o.add("target", target);
        o.add("user", user);
        return o;
    }

    // ---- what was posted, verbatim, by owner and kind ----

    void post(String owner, String kind, JsonElement body) {
        posted.computeIfAbsent(owner, k -> new HashMap<>()).computeIfAbsent(kind, k -> new ArrayList<>()).add(body.deepCopy());
    }

    void post(User u, String kind, JsonElement body) { post(u.login, kind, body); }

    List<JsonElement> posted(String owner, String kind) {
        return posted.getOrDefault(owner, Map.of()).getOrDefault(kind, List.of());
    }

    // ---- per-day records {record_date, record_data:{<list>:[...]}} ----

    TreeMap<String, JsonObject> days(User u, String kind) { return u.days.computeIfAbsent(kind, k -> new TreeMap<>()); }

    /**
     * Stores a day record. Items of each list in record_data replace stored items with the same
     * *_class / *_index values and are appended otherwise; replace=true (merge:false) sets the lists as given.
     */
    JsonObject upsertDay(User u, String kind, JsonObject body, boolean replace) {
        String date = J.date(body, "record_date");
        JsonObject data = J.obj(body, "record_data");
        if (data == null) throw StubServer.error(400, "record_data required");
        data = J.snake(data).getAsJsonObject();
        JsonObject day = days(u, kind).get(date);
        if (day == null) {
            day = J.o("id", nextId(), "record_date", date, "record_data", new JsonObject(), "created_at", J.now(),
                    "recorded_at", J.now(), "device_sid", null, "delete_flag", false);
            days(u, kind).put(date, day);
        }
        JsonObject stored = day.getAsJsonObject("record_data");
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            if (!e.getValue().isJsonArray() || replace || !stored.has(e.getKey()) || !stored.get(e.getKey()).isJsonArray()) {
                stored.add(e.getKey(), e.getValue().deepCopy());
                continue;
            }
            JsonArray list = stored.getAsJsonArray(e.getKey());
            for (JsonElement item : e.getValue().getAsJsonArray()) {
                String k = itemKey(item);
                int at = -1;
                for (int i = 0; k != null && i < list.size(); i++) if (k.equals(itemKey(list.get(i)))) at = i;
                if (at >= 0) list.set(at, item.deepCopy()); else list.add(item.deepCopy());
            }
        }
        for (Map.Entry<String, JsonElement> e : J.snake(body).getAsJsonObject().entrySet()) {
            if (!e.getKey().equals("record_date") && !e.getKey().equals("record_data") && !e.getKey().equals("merge")
                    && !e.getKey().equals("access_token")) day.add(e.getKey(), e.getValue().deepCopy());
        }
        day.addProperty("updated_at", J.now());
        return day;
    }

    private static String itemKey(JsonElement item) {
        if (!item.isJsonObject()) return null;
        StringBuilder k = new StringBuilder();
        for (Map.Entry<String, JsonElement> e : item.getAsJsonObject().entrySet()) {
            if (e.getKey().endsWith("_class") || e.getKey().endsWith("_index") || e.getKey().endsWith("_timing")) {
                k.append(e.getKey()).append('=').append(e.getValue()).append(';');
            }
        }
        return k.length() == 0 ? null : k.toString();
    }

    JsonArray daysInRange(User u, String kind, String from, String to) {
        JsonArray out = new JsonArray();
        if (from.compareTo(to) > 0) return out;
        for (JsonObject d : days(u, kind).subMap(from, true, to, true).values()) out.add(d.deepCopy());
        return out;
    }

    // ---- masters ----

    JsonObject facility(String code) {
        for (JsonElement f : facilities) {
            if (code != null && code.equals(J.str(f.getAsJsonObject(), "welvovan_facility_code"))) return f.getAsJsonObject();
        }
        return null;
    }

    JsonObject partnerGroup(String groupCode) {
        for (JsonElement p : partners) {
            JsonObject g = p.getAsJsonObject().getAsJsonObject("group");
            if (g != null && groupCode != null && groupCode.equals(J.str(g, "code"))) return p.getAsJsonObject();
        }
        return null;
    }
}
