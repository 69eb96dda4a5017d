// Stands in for the app's backend server (all its hosts), which can't be had here.
// One HTTPS process, routing by method and path whatever the Host header is; state in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    /** A handler returns a JsonElement (200), a Resp, or null (200 "{}"). */
    interface Handler { Object handle(Req r) throws Exception; }

    record Route(String method, Pattern path, boolean auth, Handler h) {}

    /** An answer with its own status, body and content type. */
    record Resp(int status, byte[] body, String type) {
        static Resp json(int status, JsonElement e) {
            return new Resp(status, J.GSON.toJson(e).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }
        static Resp text(int status, String type, String s) {
            return new Resp(status, s.getBytes(StandardCharsets.UTF_8), type);
        }
    }

    /** Thrown by handlers to answer with an error status. */
    static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final transient Resp resp;
        HttpError(Resp resp) { super("HTTP " + resp.status()); this.resp = resp; }
    }

    /** The ErrorModel body the app parses (error_code, error_message, error_element). */
    static HttpError error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error_code", status);
        o.addProperty("error_message", message);
        o.add("error_element", new JsonArray());
        return new HttpError(Resp.json(status, o));
    }

    /** One request as the handlers see it. */
    static final class Req {
        String method, path, rawQuery;
        final Map<String, String> query = new LinkedHashMap<>();
        com.sun.net.httpserver.Headers headers;
        byte[] body;
        Matcher m;
        State.User user;
        String token;
        private JsonElement json;

        String p(int group) { return URLDecoder.decode(m.group(group), StandardCharsets.UTF_8); }
        String q(String name) { return query.get(name); }
        String header(String name) { return headers.getFirst(name); }
        String text() { return new String(body, StandardCharsets.UTF_8); }

        JsonElement json() {
            if (json == null) {
                try {
                    json = com.google.gson.JsonParser.parseString(text());
                } catch (RuntimeException e) {
                    throw error(400, "malformed JSON");
                }
                if (json.isJsonNull()) throw error(400, "body required");
            }
            return json;
        }
        JsonObject obj() {
            if (!json().isJsonObject()) throw error(400, "JSON object required");
            return json().getAsJsonObject();
        }
        /** Dates from the query: date1/date2 or from/to, both yyyy-MM-dd. */
        String[] range(String a, String b) {
            String from = q(a), to = q(b);
            if (!J.isDate(from) || !J.isDate(to)) throw error(400, a + " and " + b + " must be yyyy-MM-dd");
            return new String[]{from, to};
        }
    }

    final State st;
    private final HttpsServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stubserver");
        t.setDaemon(true);
        return t;
    });
    private final List<Route> routes = new ArrayList<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private StubServer(int port) throws Exception {
        st = new State();
        AuthRoutes.register(this);
        RecordRoutes.register(this);
        MedicineRoutes.register(this);
        FacilityRoutes.register(this);
        PointRoutes.register(this);
        CooperationRoutes.register(this);
        AdRoutes.register(this);
        MyPageRoutes.register(this);
        http = HttpsServer.create(new InetSocketAddress(port), 50);
        http.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the server on the port (0 = any free port); TLS key store from stubserver.keystore(.password). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start: " + e, e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() { return http.getAddress().getPort(); }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 443);
        System.out.println("stub server listening on " + s.port());
        Thread.currentThread().join();
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("stubserver.keystore");
        if (path == null) throw new IllegalStateException("system property stubserver.keystore is not set");
        char[] pass = System.getProperty("stubserver.keystore.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    void route(String method, String regex, boolean auth, Handler h) {
        routes.add(new Route(method, Pattern.compile(regex), auth, h));
    }

    private void exchange(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath();
            r.rawQuery = ex.getRequestURI().getRawQuery();
            r.headers = ex.getRequestHeaders();
            try (InputStream in = ex.getRequestBody()) {
                r.body = in.readAllBytes();
            }
            parseQuery(r);
            requests.add(r.method + " " + r.path);
            resp = dispatch(r);
        } catch (HttpError e) {
            resp = e.resp;
        } catch (IllegalStateException | UnsupportedOperationException | ClassCastException | NumberFormatException e) {
            // a JSON value of the wrong kind in the request (Gson's getAs* calls): a bad request
            e.printStackTrace();
            resp = error(400, "bad request: " + e.getMessage()).resp;
        } catch (Exception e) {
            e.printStackTrace();
            resp = error(500, "internal error: " + e).resp;
        }
        byte[] body = resp.body() == null ? new byte[0] : resp.body();
        if (resp.type() != null) ex.getResponseHeaders().set("Content-Type", resp.type());
        boolean noBody = resp.status() == 204 || resp.status() == 304 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(resp.status(), noBody ? -1 : body.length);
        if (!noBody) ex.getResponseBody().write(body);
        ex.close();
    }

    /** Query values; a token suffix glued on with a second '?' ("…&date2=x?access_token=t") is split off too. */
    private static void parseQuery(Req r) {
        if (r.rawQuery == null) return;
        for (String part : r.rawQuery.split("[&?]")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8);
            r.query.putIfAbsent(k, v);
        }
    }

    private Resp dispatch(Req r) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.path().matcher(r.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method().equals(r.method)) continue;
            r.m = m;
            synchronized (st) {
                if (route.auth()) st.authenticate(r);
                Object out = route.h().handle(r);
                if (out instanceof Resp resp) return resp;
                if (out instanceof JsonElement e) return Resp.json(200, e);
                return Resp.json(200, new JsonObject());
            }
        }
        throw error(pathKnown ? 405 : 404, (pathKnown ? "method not allowed: " : "not found: ") + r.method + " " + r.path);
    }

    // ---- Java API for tests -------------------------------------------------------------------

    /** Adds a user (login = e-mail or phone number); confirmed users can log in. Returns welvovan_user_id. */
    public int addUser(String login, String password, boolean confirmed) {
        synchronized (st) {
            State.User u = st.newUser(login, password);
            u.confirmed = confirmed;
            return u.id;
        }
    }

    /** The confirmation code (PIN) last issued to the user. */
    public String pin(String login) { synchronized (st) { return st.user(login).pin; } }

    public void confirm(String login) { synchronized (st) { st.user(login).confirmed = true; } }

    /** Registers the patient record (as POST /api/v2/patient does), so GET /api/v2/patient has an id. */
    public void addPatient(String login, double height, double weight, String nameFamily, String nameGiven,
                           String birthday, int sex) {
        synchronized (st) {
            State.User u = st.user(login);
            u.patientId = st.nextId();
            u.height = height;
            u.weight = weight;
            u.nameFamily = nameFamily;
            u.nameGiven = nameGiven;
            u.birthday = birthday;
            u.sex = sex;
            u.recordedAt = J.now();
        }
    }

    /** Logs the user in without the HTTP call; returns the access token. */
    public String login(String login) { synchronized (st) { return st.issueTokens(st.user(login)).get("access_token").getAsString(); } }

    /** Marks the user's current tokens as used by a log-in elsewhere: they then get 409. */
    public void takeSessionElsewhere(String login) { synchronized (st) { st.supersede(st.user(login)); } }

    /** Bodies posted by the owner (a login, or "uuid:&lt;UUID header&gt;" for device logs) for a kind, as sent. */
    public List<JsonElement> records(String owner, String kind) {
        synchronized (st) { return new ArrayList<>(st.posted(owner, kind)); }
    }

    /** The stored day of a per-day kind (blood_pressures, blood_sugars, weights, activities, ...), or null. */
    public JsonObject day(String login, String kind, String date) {
        synchronized (st) {
            JsonObject d = st.days(st.user(login), kind).get(date);
            return d == null ? null : d.deepCopy();
        }
    }

    /** Stores a day of a per-day kind as if the app had posted it. */
    public void putDay(String login, String kind, JsonObject day) {
        synchronized (st) { st.upsertDay(st.user(login), kind, day, true); }
    }

    /** The stored sleeps of a day (SleepModel: record_date, record_data.sleeps), or null. */
    public JsonObject sleepDay(String login, String date) {
        synchronized (st) {
            JsonObject d = st.user(login).sleeps.get(date);
            return d == null ? null : d.deepCopy();
        }
    }

    /** Sets the version.json answer. */
    public void setRequiredVersion(String requiredVersion, String apiLowerVersion) {
        synchronized (st) {
            JsonObject a = st.version.getAsJsonObject("android");
            a.addProperty("required_version", requiredVersion);
            a.addProperty("api_lower_version", apiLowerVersion);
        }
    }

    public void joinGroup(String login, String groupCode) { synchronized (st) { st.user(login).groups.add(groupCode); } }

    public void setCooperation(String login, String serviceCode, int status) {
        synchronized (st) { st.cooperate(st.user(login), serviceCode, status); }
    }

    /** The link status (1 linked, 0 not) of the user's outside service. */
    public int cooperation(String login, String serviceCode) { synchronized (st) { return st.user(login).cooperations.get(serviceCode); } }
    /** A record the user shared with an institution (the data-sharing history). */
    public void addCooperate(String login, int foreignId, String foreignName, String recordDate, String source) {
        synchronized (st) {
            State.User u = st.user(login);
            u.cooperates.add(J.o("id", st.nextId(), "foreign_id", foreignId, "foreign_name", foreignName,
                    "record_date", recordDate, "source_srd", source, "created_at", java.time.format.DateTimeFormatter
                    .ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(java.time.ZoneOffset.UTC).format(java.time.Instant.now())));
        }
    }

    /** A data-sharing agreement offered to the user, not yet agreed to; returns its id. */
    public int addAgreement(String login, String subject, String contentUrl) {
        synchronized (st) {
            int id = st.nextId();
            String now = J.now();
            st.user(login).agreements.add(J.o("id", id, "agreement", J.o("id", id, "subject", subject, "description", subject,
                    "content_type", 1, "content", contentUrl, "version", 1, "created_at", now, "updated_at", now),
                    "agreed_flag", false, "created_at", now, "updated_at", now));
            return id;
        }
    }

    /** Whether the user agreed to the agreement [id]. */
    public boolean agreed(String login, int id) {
        synchronized (st) {
            return st.user(login).agreements.stream().filter(a -> a.get("id").getAsInt() == id)
                    .findFirst().orElseThrow().get("agreed_flag").getAsBoolean();
        }
    }

    public void setCardRegistered(String login, boolean registered) { synchronized (st) { st.user(login).card = registered; } }

    /** A Docomo consent token for the user, accepted once by POST /api/v2/patient/loginas/{token}. */
    public String consentToken(String login) { synchronized (st) { return st.oneTimeToken(st.user(login)); } }

    /** Largest accepted upload in bytes (bigger ones get 413). */
    public void setUploadLimit(int bytes) { synchronized (st) { st.uploadLimit = bytes; } }

    /** Gives the user [point] reward points (as a finished point task does). */
    public void addReward(String login, int point) {
        synchronized (st) { st.user(login).rewards.add(J.o("service", "MYKRT", "action", "task", "point", point, "date", J.now(), "description", "ポイントタスク")); }
    }

    /** The device uuid the app registered for the user's points. */
    public String rewardUuid(String login) { synchronized (st) { return st.user(login).rewardUuid; } }

    /** "METHOD /path" of every request so far. */
    public List<String> requests() { synchronized (requests) { return new ArrayList<>(requests); } }
}
