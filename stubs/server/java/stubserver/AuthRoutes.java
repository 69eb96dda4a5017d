// Stands in for the app's backend server, which can't be had here: version, registration,
// confirmation codes, log-in/out, patient and profile, Docomo log-in, withdrawal, disclosure groups,
// and the plain pages the WebViews load.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class AuthRoutes {
    private AuthRoutes() {}

    static void register(StubServer s) {
        State st = s.st;

        // V1, W2
        s.route("GET", "/version\\.json", false, r -> st.version.deepCopy());

        // L6: registration (the patient record comes with it); an unconfirmed user may register again (new password and code)
        s.route("POST", "/api/v2/user", false, r -> {
            JsonObject b = r.obj();
            String login = J.str(b, "email") != null && !J.str(b, "email").isEmpty() ? J.str(b, "email") : J.str(b, "phoneno");
            String password = J.str(b, "password");
            if (login == null || !(State.isEmail(login) ? login.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : login.matches("0\\d{9,10}"))) {
                throw StubServer.error(400, "メールアドレスまたは電話番号が正しくありません");
            }
            if (password == null || !password.matches("(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)\\S{8,}")) {
                throw StubServer.error(400, "パスワードは大文字・小文字・数字を含む8文字以上で入力してください");
            }
            State.User u = st.users.get(State.key(login));
            if (u != null && u.confirmed) throw StubServer.error(400, "このアカウントは既に登録されています");
            if (u == null) u = st.newUser(login, password);
            if (u.patientId == null) u.patientId = st.nextId();  // an account made here is this app's patient
            u.password = password;
            sendPin(u, st.newPin());
            if (J.str(b, "name_family") != null) u.nameFamily = J.str(b, "name_family");
            if (J.str(b, "name_given") != null) u.nameGiven = J.str(b, "name_given");
            if (J.isDate(J.str(b, "birthday"))) u.birthday = J.str(b, "birthday");
            if (J.get(b, "sex") != null) u.sex = J.integer(b, "sex", 0);
            st.post(u, "user", b);
            return J.o("welvovan_user_id", u.id, "registration_status", 0);
        });

        // L4: issue a new confirmation code
        s.route("POST", "/api/v2/user/confirmationcode", false, r -> {
            State.User u = byContact(st, r.obj());
            sendPin(u, st.newPin());
            return null;
        });

        // L5: confirm with the 4-digit code; a wrong code is 400
        s.route("POST", "/api/v2/user/confirm", false, r -> {
            JsonObject b = r.obj();
            State.User u = byContact(st, b);
            if (!u.pin.equals(J.str(b, "code"))) throw StubServer.error(400, "確認コードが正しくありません");
            u.confirmed = true;
            return null;
        });

        // L1: log-in; the app looks for "400"/"401" and "message" in the error body text
        s.route("POST", "/api/v2/user/login", false, r -> {
            JsonObject b = r.obj();
            String login = J.str(b, "username"), password = J.str(b, "password");
            State.User u = login == null ? null : st.users.get(State.key(login));
            if (u == null || password == null || !password.equals(u.password)) {
                throw new StubServer.HttpError(StubServer.Resp.json(400, J.o("code", 400, "message", "invalid credentials")));
            }
            if (!u.confirmed) {
                throw new StubServer.HttpError(StubServer.Resp.json(401, J.o("code", 401, "message", "unconfirmed user")));
            }
            return st.issueTokens(u);
        });

        // L2, W3: log-out ends the session
        StubServer.Handler logout = r -> {
            st.sessions.remove(r.token);
            return null;
        };
        s.route("POST", "/api/v2/patient/logout", true, logout);
        s.route("POST", "/api/v2/user/logout", true, logout);

        // L8: one-time token, usable once with loginas
        s.route("POST", "/api/v2/user/token/add", true, r -> J.o("id", st.nextId(), "token", st.oneTimeToken(r.user)));

        // L9: log in with a one-time or consent token
        s.route("POST", "/api/v2/patient/loginas/([^/]+)", false, r -> {
            State.User u = st.oneTimeTokens.remove(r.p(1));
            if (u == null) throw StubServer.error(401, "invalid token");
            return st.issueTokens(u);
        });

        // L10: the Docomo consent page; consenting makes a new account and hands a one-time token on
        s.route("GET", "/api/v2/patient/devices/docomo/consent", false, r -> {
            State.User u = st.newUser("docomo-" + st.randomHex(6), null);
            u.phoneno = null;
            u.confirmed = true;
            String t = st.oneTimeToken(u);
            return html("<h1>dアカウント連携</h1><p>連携に同意しますか。</p><a id=\"consent\" href=\"https://app.example"
                    + "/api/v2/patient/devices/docomo/consent/done?access_token=" + t + "\">同意する</a>");
        });
        s.route("GET", "/api/v2/patient/devices/docomo/consent/done", false, r -> html("<p>連携しました。</p>"));

        // P1, P1', L3, C3, W1: the patient
        StubServer.Handler patient = r -> st.patientJson(r.user);
        s.route("GET", "/api/v2/patient", true, patient);
        s.route("GET", "/api/v1/patient", true, patient);

        // L7: first registration of the patient record
        s.route("POST", "/api/v2/patient", true, r -> {
            JsonObject b = r.obj();
            JsonObject user = J.obj(b, "user");
            if (user == null) throw StubServer.error(400, "user required");
            applyProfile(r.user, b, user);
            if (J.obj(b, "target") != null) r.user.target = J.snake(J.obj(b, "target")).getAsJsonObject();
            if (J.str(b, "recorded_at") != null) r.user.recordedAt = J.str(b, "recorded_at");
            if (r.user.recordedAt == null) r.user.recordedAt = J.now();
            if (r.user.patientId == null) r.user.patientId = st.nextId();
            st.post(r.user, "patient", b);
            return st.patientJson(r.user);
        });

        // PR1: profile edit
        s.route("PUT", "/api/v2/patient", true, r -> {
            JsonObject b = r.obj();
            // a malformed birthday (the edit screen's blank date pattern sends "1980--") is refused
            applyProfile(r.user, b, J.obj(b, "user"));
            st.post(r.user, "profile", b);
            return st.patientJson(r.user);
        });

        // tb_account sync (CommonNetwork): the stored account is updated the same way
        s.route("PUT", "/api/v1/patient", true, r -> {
            JsonObject b = r.obj();
            applyProfile(r.user, b, J.obj(b, "user"));
            st.post(r.user, "account", b);
            return st.patientJson(r.user);
        });

        // WD1: withdrawal (token in X-WLB-Authorization)
        s.route("POST", "/v1/withdrawal", true, r -> {
            String appId = J.str(r.obj(), "app_id");
            if (appId == null || appId.isEmpty()) throw StubServer.error(400, "app_id required");
            st.post(r.user, "withdrawal", r.obj());
            st.deleteUser(r.user);
            return null;
        });

        // D1, D2, D3: information-sharing group codes
        s.route("POST", "/api/v2/patient/groups/patients/validate", true, r -> {
            groupCode(st, r.user, r.obj());
            return null;
        });
        s.route("POST", "/api/v2/patient/groups/patients", true, r -> {
            r.user.groups.add(groupCode(st, r.user, r.obj()));
            st.post(r.user, "groups", r.obj());
            return null;
        });
        s.route("GET", "/api/v2/patient/partners/groups/([^/]+)", true, r -> {
            JsonObject p = st.partnerGroup(r.p(1));
            if (p == null) throw StubServer.error(401, "コードが存在しません");
            JsonObject d = p.deepCopy();
            d.remove("partner_skin");
            d.remove("prescription");
            d.remove("alert_threshold");
            d.remove("alert_config");
            return d;
        });

        // The share page (Home's Share tab): opened once with a one-time token the server issued
        s.route("GET", "/share", false, r -> {
            State.User u = r.q("token") == null ? null : st.oneTimeTokens.remove(r.q("token"));
            if (u == null) return StubServer.Resp.text(401, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><p>無効なリンクです。</p></body></html>");
            return html("<h1>記録の共有</h1><p>" + (u.nameFamily == null ? "" : u.nameFamily + " " + u.nameGiven + " さん") + "</p>");
        });

        // C5: the web categories (karte.example/user/#/<type>/form/?...&access_token=...). What follows '#' stays in
        // the browser, so one page serves them all: its script lists the user's records of the category from the
        // read routes with the token (a refused token shows the refusal) and, on CAVI and lab results, the QR link
        // that CategoryTopFragmentActivity handles.
        s.route("GET", "/user/", false, r -> html(USER_PAGE));

        // C5, 1.15: pages the WebViews load, and the help images
        s.route("GET", "/(terms|service|user|app|register)(/.*)?", false, r -> html("<h1>" + r.path + "</h1>"));
        s.route("GET", "/", false, r -> html("<h1>karte</h1>"));
        byte[] png = png();
        s.route("GET", "/images/.*\\.png", false, r -> new StubServer.Resp(200, png, "image/png"));
    }

    private static final String USER_PAGE = """
            <h1 id="category"></h1><ul id="records"></ul><p id="qr"></p>
            <script>
            var type = (/^#\\/([^\\/?]+)/.exec(location.hash) || [])[1];
            var token = (/[?&]access_token=([^&]*)/.exec(location.hash) || [])[1];
            var read = {weights: 'vitals/weights', blood_sugars: 'vitals/blood_sugars', cavis: 'cavis',
                specimens: 'specimens', actions: 'actions'}[type];
            var qr = {cavis: 'krateqr://records.example?cavi', specimens: 'krateqr://records.example?examination'}[type];
            var list = document.getElementById('records');
            document.getElementById('category').textContent = type || '';
            if (qr) document.getElementById('qr').innerHTML = '<a href="' + qr + '">QRコードを読み取る</a>';
            if (read) fetch('/api/v2/patient/' + read + '/search?date1=1900-01-01&date2=9999-12-31',
                    {headers: {Authorization: 'Bearer ' + token}}).then(function (res) {
                return res.json().then(function (body) {
                    if (!res.ok) return list.textContent = body.error_message;
                    body.forEach(function (day) {
                        var li = document.createElement('li');
                        li.textContent = day.record_date + ' ' + JSON.stringify(day.record_data);
                        list.appendChild(li);
                    });
                });
            });
            </script>""";

    /** The real backend mails or texts the confirmation code; the stand-in writes it with its address to its log. */
    private static void sendPin(State.User u, String pin) {
        u.pin = pin;
        System.out.println("stub server: confirmation code for " + u.login + ": " + pin);
    }

    private static StubServer.Resp html(String body) {
        return StubServer.Resp.text(200, "text/html; charset=utf-8",
                "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>");
    }

    private static byte[] png() {
        try {
            BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) img.setRGB(x, y, 0x3f7fbf);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user named by {email} or {phoneno}; unknown is 400. */
    private static State.User byContact(State st, JsonObject b) {
        String login = J.str(b, "email") != null && !J.str(b, "email").isEmpty() ? J.str(b, "email") : J.str(b, "phoneno");
        State.User u = login == null ? null : st.users.get(State.key(login));
        if (u == null) throw StubServer.error(400, "アカウントが見つかりません");
        return u;
    }

    /** Height, weight and the user fields of a patient/profile body, all checked before any is stored. */
    private static void applyProfile(State.User u, JsonObject b, JsonObject user) {
        Double h = J.number(b, "height"), w = J.number(b, "weight");
        if (h != null && (h <= 0 || h >= 300)) throw StubServer.error(400, "height out of range");
        if (w != null && (w <= 0 || w >= 500)) throw StubServer.error(400, "weight out of range");
        String birthday = user == null ? null : J.str(user, "birthday");
        // the sign-up form sends the fields as typed ("1985-4-9"): stored as yyyy-MM-dd
        if (birthday != null && birthday.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
            String[] ymd = birthday.split("-");
            birthday = String.format("%s-%02d-%02d", ymd[0], Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
        }
        if (birthday != null && !birthday.isEmpty() && !J.isDate(birthday)) throw StubServer.error(400, "birthday must be yyyy-MM-dd");
        // the whole body is checked before any field is stored
        if (h != null) u.height = h;
        if (w != null) u.weight = w;
        if (user != null) {
            if (J.str(user, "name_family") != null) u.nameFamily = J.str(user, "name_family");
            if (J.str(user, "name_given") != null) u.nameGiven = J.str(user, "name_given");
            if (birthday != null && !birthday.isEmpty()) u.birthday = birthday;
            if (J.get(user, "sex") != null) u.sex = J.integer(user, "sex", 0);
        }
        u.updatedAt = J.now();
    }

    /** The group code of a ValidateDisclosureModel (code, else code1..code4 joined); unknown or joined: 401. */
    private static String groupCode(State st, State.User u, JsonObject b) {
        String code = J.str(b, "code");
        if (code == null || code.isEmpty()) {
            StringBuilder c = new StringBuilder();
            for (String k : new String[]{"code1", "code2", "code3", "code4"}) if (J.str(b, k) != null) c.append(J.str(b, k));
            code = c.toString();
        }
        if (st.partnerGroup(code) == null) throw StubServer.error(401, "コードが存在しません");
        if (u.groups.contains(code)) throw StubServer.error(401, "このコードは登録済みです");
        return code;
    }

    static JsonArray copy(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e.deepCopy());
        return a;
    }
}
