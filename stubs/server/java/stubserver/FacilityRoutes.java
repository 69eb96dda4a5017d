// Stands in for the app's backend server, which can't be had here: medical facility search and
// family doctors (from the seed facilities, subjects, prefectures and cities), and the payment service.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class FacilityRoutes {
    private FacilityRoutes() {}

    private static final String MF = "/api/v2/patient/medicalfacilities";

    static void register(StubServer s) {
        State st = s.st;

        // MI1
        s.route("GET", MF + "/subjects", true, r -> st.subjects.deepCopy());

        // MI2: facility type, My-karte flag, subjects and distance; pickup = option-contract facilities
        s.route("POST", MF + "/facilities/search", true, r -> {
            JsonObject b = r.obj();
            Double lat = J.number(b, "latitude"), lon = J.number(b, "longitude");
            int distance = J.integer(b, "distance", 0), type = J.integer(b, "facility_type", 0);
            int mykarte = J.integer(b, "mykarte_flag", 0), priority = J.integer(b, "mykarte_priority_display_flag", 0);
            String major = J.str(b, "major_code");
            JsonArray minors = J.arr(b, "minor_code");
            // a group's "all" subject (内科すべて) stands for its group: its parent code matches any subject of the group
            if (minors != null) for (int i = 0; i < minors.size(); i++) for (JsonElement e : st.subjects) {
                JsonObject sub = e.getAsJsonObject();
                if (J.integer(sub, "all_flag", 0) == 1 && minors.get(i).getAsString().equals(J.str(sub, "code"))) minors.set(i, sub.get("parent_code"));
            }
            JsonObject page = J.obj(b, "page");
            int pageNo = Math.max(1, J.integer(page, "page", 1)), size = Math.max(1, J.integer(page, "size", 50));
            List<JsonObject> pickup = new ArrayList<>(), general = new ArrayList<>();
            for (JsonElement e : st.facilities) {
                JsonObject f = e.getAsJsonObject();
                if (type != 0 && J.integer(f, "facility_type", 0) != type) continue;
                if (mykarte == 1 && J.integer(f, "mykarte_flag", 0) != 1) continue;
                if (!subjectMatch(f, major, minors)) continue;
                JsonObject c = f.deepCopy();
                c.remove("facility_type");
                if (lat != null && lon != null) {
                    double m = meters(lat, lon, J.number(f, "latitude"), J.number(f, "longitude"));
                    if (distance > 0 && m > distance) continue;
                    c.addProperty("distance", Math.round(m));
                }
                (J.integer(f, "option_contract_flag", 0) == 1 ? pickup : general).add(c);
            }
            Comparator<JsonObject> order = Comparator.comparingDouble(f -> J.number(f, "distance") == null ? 0 : J.number(f, "distance"));
            if (priority == 1) order = Comparator.<JsonObject>comparingInt(f -> -J.integer(f, "mykarte_flag", 0)).thenComparing(order);
            pickup.sort(order);
            general.sort(order);
            int offset = Math.min(general.size(), (pageNo - 1) * size), end = Math.min(general.size(), offset + size);
            JsonArray gen = new JsonArray();
            for (JsonObject f : general.subList(offset, end)) gen.add(f);
            JsonArray pick = new JsonArray();
            if (pageNo == 1) for (JsonObject f : pickup) pick.add(f);
            return J.o("pickup_facilities", pick, "general_facilities", gen, "page", J.o("page", pageNo, "size", size,
                    "pickup_count", pick.size(), "general_count", gen.size(), "count", pick.size() + gen.size(),
                    "total", pickup.size() + general.size(), "offset", offset));
        });

        // PX5
        s.route("GET", MF + "/facilities/visitinghours/partners/(\\d+)", true, r -> {
            for (JsonElement e : st.facilities) {
                JsonObject f = e.getAsJsonObject();
                if (r.p(1).equals(J.str(f, "partner_id"))) {
                    return J.o("visiting_hours", J.get(f, "visiting_hours"), "close_dates", J.get(f, "close_dates"));
                }
            }
            throw StubServer.error(404, "no partner " + r.p(1));
        });

        // MI3 (also the scanned QR value)
        s.route("GET", MF + "/facilities/([^/]+)", true, r -> {
            JsonObject f = st.facility(r.p(1));
            if (f == null) throw StubServer.error(404, "no facility " + r.p(1));
            JsonObject c = f.deepCopy();
            c.remove("facility_type");
            return c;
        });

        // MI4, MI5, MI6 (and the old clinic registration, same body)
        s.route("GET", "/api/v2/patient/familydoctor/search", true, r -> AuthRoutes.copy(r.user.familyDoctors));
        s.route("POST", "/api/v2/patient/familydoctor", true, r -> {
            JsonObject b = J.snake(r.obj()).getAsJsonObject();
            String code = J.str(b, "welvovan_facility_code"), dcf = J.str(b, "dcf_facility_code");
            if ((code == null || code.isEmpty()) && (dcf == null || dcf.isEmpty())) throw StubServer.error(400, "facility code required");
            if (J.str(b, "hospital_name") == null || J.str(b, "hospital_name").isEmpty()) {
                JsonObject f = st.facility(code);
                b.addProperty("hospital_name", f == null ? null : J.str(f, "name"));
            }
            r.user.familyDoctors.removeIf(d -> code != null && !code.isEmpty() && code.equals(J.str(d, "welvovan_facility_code")));
            b.remove("access_token");
            b.addProperty("id", st.nextId());
            r.user.familyDoctors.add(b);
            st.post(r.user, "family_doctors", r.obj());
            return null;
        });
        s.route("DELETE", "/api/v2/patient/familydoctor/(\\d+)", true, r -> {
            if (!r.user.familyDoctors.removeIf(d -> r.p(1).equals(J.str(d, "id")))) throw StubServer.error(404, "no family doctor " + r.p(1));
            return null;
        });

        // 1.16: prefectures and cities {data}, and the old facility search {data, page}
        s.route("GET", "/api/v2/patient/facilities/prefectures", true, r -> J.o("data", st.prefectures.deepCopy()));
        s.route("GET", "/api/v2/patient/facilities/cities/([^/]+)", true, r -> {
            JsonElement c = st.cities.get(r.p(1));
            if (c == null) throw StubServer.error(404, "no prefecture " + r.p(1));
            return J.o("data", c.deepCopy());
        });
        s.route("POST", "/api/v2/patient/facilities/search", true, r -> {
            JsonObject b = r.obj(), data = J.obj(b, "data"), page = J.obj(b, "page");
            String pref = J.str(J.obj(data, "address_prefecture_code"), "0"), city = J.str(J.obj(data, "address_city_code"), "0");
            String kw = J.str(data, "keyword"), subject = J.str(J.obj(data, "subject"), "classification1_code");
            int pageNo = Math.max(1, J.integer(page, "page", 1)), size = Math.max(1, J.integer(page, "size", 50));
            List<JsonObject> hits = new ArrayList<>();
            for (JsonElement e : st.facilities) {
                JsonObject f = e.getAsJsonObject();
                if (pref != null && !pref.isEmpty() && !pref.equals(J.str(f, "address_prefecture_code"))) continue;
                if (city != null && !city.isEmpty() && !city.equals(J.str(f, "address_city_code"))) continue;
                if (kw != null && !kw.isEmpty() && !J.str(f, "name").contains(kw)) continue;
                if (!subjectMatch(f, subject, null)) continue;
                hits.add(J.o("id", J.str(f, "welvovan_facility_code"), "name", J.str(f, "name"), "subjects", J.get(f, "subjects"),
                        "address", J.str(f, "address"), "dcf_facility_code", J.str(f, "dcf_facility_code")));
            }
            int offset = Math.min(hits.size(), (pageNo - 1) * size), end = Math.min(hits.size(), offset + size);
            return J.o("data", AuthRoutes.copy(hits.subList(offset, end)),
                    "page", J.o("page", pageNo, "size", size, "offset", offset, "count", end - offset, "total", hits.size()));
        });

        // PY1-PY5: payment service
        s.route("GET", "/api/v1/resisted", true, r -> J.o("is_resisted", r.user.card));
        s.route("GET", "/api/v1/paynow", true, r -> J.o("url", "https://payment.example/paynow/" + st.oneTimeToken(r.user),
                "expiry_time", Instant.now().plus(30, ChronoUnit.MINUTES).truncatedTo(ChronoUnit.SECONDS).toString()));
        s.route("GET", "/api/v1/partner/welvovan/([^/]+)", true, r -> {
            JsonObject f = st.facility(r.p(1));
            String partner = f == null ? null : J.str(f, "partner_id");
            return J.o("is_existence", partner != null, "id", partner == null ? "" : partner);
        });
        s.route("POST", "/api/v1/partner/([^/]+)/payment", true, r -> {
            JsonObject b = r.obj();
            int amount = J.integer(b, "ammount", 0);
            if (amount <= 0) throw StubServer.error(400, "ammount must be positive");
            JsonObject f = null;
            for (JsonElement e : st.facilities) if (r.p(1).equals(J.str(e.getAsJsonObject(), "partner_id"))) f = e.getAsJsonObject();
            if (f == null) throw StubServer.error(404, "no partner " + r.p(1));
            if (!r.user.card) throw StubServer.error(400, "no card registered");
            // pending until its payment page is completed
            String id = st.randomHex(8);
            r.user.payments.add(J.o("partnerId", r.p(1), "name", J.str(f, "name"), "welvovan_facility_code", J.str(f, "welvovan_facility_code"),
                    "transactionDatetime", J.now(), "amount", String.valueOf(amount), "status", "pending", "id", id));
            st.post(r.user, "payments", b);
            return J.o("url", "https://payment.example/payments/" + id,
                    "expiry_time", Instant.now().plus(30, ChronoUnit.MINUTES).truncatedTo(ChronoUnit.SECONDS).toString());
        });
        s.route("GET", "/api/v1/histories", true, r -> J.o("data", AuthRoutes.copy(r.user.payments)));
        s.route("GET", "/paynow/([0-9a-f]+)", false, r -> {
            State.User u = st.oneTimeTokens.remove(r.p(1));
            if (u != null) u.card = true;
            return StubServer.Resp.text(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><body>OK</body></html>");
        });
        // a payment's page: opening it completes the payment, and it goes on to the app's return_url
        s.route("GET", "/payments/([0-9a-f]+)", false, r -> {
            JsonObject payment = null;
            for (State.User u : st.users.values()) for (JsonObject p : u.payments) if (r.p(1).equals(J.str(p, "id"))) payment = p;
            if (payment == null) throw StubServer.error(404, "no payment " + r.p(1));
            payment.addProperty("status", "success");
            String back = r.q("return_url") == null ? "" : "<a id=\"done\" href=\"" + r.q("return_url") + "\">OK</a>"
                    + "<script>location.href = document.getElementById('done').href;</script>";
            return StubServer.Resp.text(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><p>"
                    + J.str(payment, "amount") + "円のお支払いが完了しました。</p>" + back + "</body></html>");
        });
    }

    /** Major "00"/none and minor "00"/none match all; else a subject of the facility must match. */
    private static boolean subjectMatch(JsonObject f, String major, JsonArray minors) {
        boolean anyMajor = major == null || major.isEmpty() || major.equals("00");
        boolean anyMinor = minors == null || minors.isEmpty();
        if (minors != null) for (JsonElement m : minors) anyMinor |= m.getAsString().equals("00");
        if (anyMajor && anyMinor) return true;
        JsonArray subs = J.arr(f, "subjects");
        if (subs == null) return false;
        for (JsonElement e : subs) {
            JsonObject sub = e.getAsJsonObject();
            if (!anyMajor && !major.equals(J.str(sub, "major_code"))) continue;
            if (anyMinor) return true;
            for (JsonElement m : minors) {
                String c = m.getAsString();
                if (c.equals(J.str(sub, "minor_code")) || c.equals(J.str(sub, "code")) || c.equals(J.str(sub, "major_code"))) return true;
            }
        }
        return false;
    }

    /** Great-circle distance in metres. */
    private static double meters(double lat1, double lon1, Double lat2, Double lon2) {
        if (lat2 == null || lon2 == null) return Double.MAX_VALUE;
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
