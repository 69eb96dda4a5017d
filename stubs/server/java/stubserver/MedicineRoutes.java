// Stands in for the app's backend server, which can't be had here: medicine records (dispensings,
// medicines, taking-medicine days, prescription QR), the medicine master search, and prescription
// transmission to partner pharmacies.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class MedicineRoutes {
    private MedicineRoutes() {}

    private static final String BASE = "/api/v2/patient/takingmedicines";

    static void register(StubServer s) {
        State st = s.st;

        // M1: tabs (one per dispensing_date, newest first); from/to are 1-based tab positions, inclusive
        s.route("GET", BASE + "/dispensings", true, r -> {
            int from, to;
            try {
                from = Integer.parseInt(r.q("from"));
                to = Integer.parseInt(r.q("to"));
            } catch (RuntimeException e) {
                throw StubServer.error(400, "from and to must be numbers");
            }
            TreeMap<String, JsonArray> byDate = new TreeMap<>(Comparator.reverseOrder());
            for (JsonObject d : r.user.dispensings) byDate.computeIfAbsent(J.str(d, "dispensing_date"), k -> new JsonArray()).add(d.deepCopy());
            JsonArray out = new JsonArray();
            int i = 0;
            for (Map.Entry<String, JsonArray> e : byDate.entrySet()) {
                i++;
                if (i >= from && i <= to) out.add(J.o("dispensing_date", e.getKey(), "dispensings", e.getValue()));
            }
            return out;
        });

        // M3
        s.route("POST", BASE + "/dispensings", true, r -> {
            st.post(r.user, "dispensings", r.obj());
            // a QR prescription keeps its key, which the check (M11) compares
            if (J.integer(r.obj(), "qr_flag", 0) == 1) {
                JsonObject d = newDispensing(st, r.user, r.obj(), 1);
                d.addProperty("qr_key", qrKey(r.obj()));
                JsonObject out = d.deepCopy();
                out.remove("qr_key");
                return out;
            }
            return newDispensing(st, r.user, r.obj(), 0).deepCopy();
        });

        // M11: only checks a QR dispensing; the same date, institutions and medicine codes as a registered one is 204
        s.route("POST", BASE + "/dispensings/qr", true, r -> {
            JsonObject b = r.obj();
            String key = qrKey(b);
            boolean force = J.integer(b, "force_save_flag", 0) == 1;
            for (JsonObject d : r.user.dispensings) {
                if (key.equals(J.str(d, "qr_key")) && !force) return new StubServer.Resp(204, null, null);
            }
            return b.deepCopy();
        });

        // M4: the dispensing's medicines replaced by the list
        s.route("PUT", BASE + "/dispensings/(\\d+)", true, r -> {
            JsonObject d = dispensing(r.user, r.p(1));
            if (!r.json().isJsonArray()) throw StubServer.error(400, "a list of medicines is required");
            JsonArray meds = new JsonArray();
            for (JsonElement m : r.json().getAsJsonArray()) meds.add(medicine(st, m, J.date(d, "dispensing_date")));
            d.add("medicines", meds);
            st.post(r.user, "dispensings", r.json());
            return meds.deepCopy();
        });

        // M8: the whole dispensing finished
        s.route("PATCH", BASE + "/dispensings/(\\d+)", true, r -> {
            JsonObject d = dispensing(r.user, r.p(1));
            int reason = finishReason(r.obj());
            for (JsonElement m : d.getAsJsonArray("medicines")) finish(m.getAsJsonObject(), reason, J.str(r.obj(), "end_reason_other_text"));
            st.post(r.user, "dispensings_finished", r.obj());
            return d.deepCopy();
        });

        // M5: a medicine added to a dispensing (dispensing_id + medicine), or a new dispensing
        s.route("POST", BASE + "/medicines", true, r -> {
            JsonObject b = r.obj();
            st.post(r.user, "medicines", b);
            String dispensingId = J.str(b, "dispensing_id");
            if (dispensingId == null) return newDispensing(st, r.user, b, 0).deepCopy();
            // a medicine checked before its prescription is stored: its name is required
            if (dispensingId.equals("0")) {
                if (J.str(J.obj(b, "medicine"), "name") == null || J.str(J.obj(b, "medicine"), "name").isBlank()) throw StubServer.error(401, "お薬名を入力してください");
                return J.o("id", 0, "medicines", new JsonArray());
            }
            JsonObject d = dispensing(r.user, dispensingId);
            JsonElement one = J.get(b, "medicine");
            JsonArray meds = one != null ? new JsonArray() : J.arr(b, "medicines");
            if (one != null) meds.add(one);
            if (meds == null || meds.isEmpty()) throw StubServer.error(400, "medicine required");
            for (JsonElement m : meds) d.getAsJsonArray("medicines").add(medicine(st, m, J.str(d, "dispensing_date")));
            return d.deepCopy();
        });

        // M6: a medicine updated
        s.route("PUT", BASE + "/medicines/(\\d+)", true, r -> {
            JsonObject m = medicineById(r.user, r.p(1));
            for (Map.Entry<String, JsonElement> e : J.snake(r.obj()).getAsJsonObject().entrySet()) {
                if (!e.getKey().equals("id")) m.add(e.getKey(), e.getValue().deepCopy());
            }
            st.post(r.user, "medicines", r.obj());
            return m.deepCopy();
        });

        // M7: a medicine finished
        s.route("PATCH", BASE + "/medicines/(\\d+)", true, r -> {
            JsonObject m = medicineById(r.user, r.p(1));
            finish(m, finishReason(r.obj()), J.str(r.obj(), "end_reason_other_text"));
            st.post(r.user, "medicines_finished", r.obj());
            return m.deepCopy();
        });

        // M2: taking-medicine days from..to: stored days, else days made from the active medicines' times and intervals
        s.route("GET", BASE + "/taking_medicines", true, r -> {
            String[] d = r.range("from", "to");
            JsonArray out = new JsonArray();
            LocalDate from = LocalDate.parse(d[0]), to = LocalDate.parse(d[1]);
            if (from.plusDays(731).isBefore(to)) throw StubServer.error(400, "range too long");
            for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
                JsonObject tab = takingDay(st, r.user, day.toString());
                if (tab.getAsJsonArray("taking_medicine_times").size() > 0) out.add(tab.deepCopy());
            }
            return out;
        });

        // M9, M10: one taking time of a day stored (new, or replacing the one with the id)
        s.route("POST", BASE + "/taking_medicines/([^/]+)", true, r -> storeTaking(st, r, null));
        s.route("PUT", BASE + "/taking_medicines/([^/]+)/(\\d+)", true, r -> storeTaking(st, r, r.p(2)));

        // SM1: the medicine master
        s.route("POST", "/api/v2/patient/medicines/masters", true, r -> {
            String kw = J.str(r.obj(), "keyword");
            JsonArray hits = new JsonArray();
            for (JsonElement e : st.medicines) {
                JsonObject m = e.getAsJsonObject();
                if (kw == null || kw.isBlank()) break;
                for (String f : new String[]{"pharm_name", "pharm_read", "common_name", "medic_name"}) {
                    if (J.str(m, f) != null && J.str(m, f).contains(kw.trim())) {
                        hits.add(m.deepCopy());
                        break;
                    }
                }
            }
            return J.o("keyword", kw, "total_count", hits.size(), "result_count", hits.size(), "results", hits);
        });

        // PX1: partners of the groups the user joined
        s.route("GET", "/api/v2/patient/partners/patients", true, r -> {
            JsonArray out = new JsonArray();
            for (String code : r.user.groups) {
                JsonObject p = st.partnerGroup(code);
                if (p == null) continue;
                JsonObject partner = J.o("id", p.get("id"), "name", p.get("name"), "cavi", p.get("cavi"),
                        "prescription", p.get("prescription"), "created_at", p.get("created_at"),
                        "updated_at", p.get("updated_at"), "partner_skin", p.get("partner_skin"));
                out.add(J.o("id", p.get("id").getAsInt() * 100 + r.user.id % 100, "period_start", J.today(), "period_end", null,
                        "period_close", null, "alert_threshold", p.get("alert_threshold"), "alert_config", p.get("alert_config"),
                        "created_at", p.get("created_at"), "updated_at", p.get("updated_at"), "partner", partner));
            }
            return out;
        });

        // PX3, PX4: prescriptions sent
        s.route("POST", "/api/v2/patient/prescriptions", true, r -> {
            JsonObject b = J.snake(r.obj()).getAsJsonObject();
            String date = J.date(b, "record_date");
            JsonArray list = J.arr(J.obj(b, "record_data"), "prescriptions");
            if (list == null || list.isEmpty()) throw StubServer.error(400, "record_data.prescriptions required");
            for (JsonElement e : list) {
                JsonObject p = e.getAsJsonObject();
                if (J.get(p, "partner_id") == null) throw StubServer.error(400, "partner_id required");
                JsonArray imgs = J.arr(p, "prescription");
                if (imgs == null || imgs.isEmpty()) throw StubServer.error(400, "prescription images required");
            }
            int id = st.nextId();
            st.post(r.user, "prescriptions", r.obj());
            r.user.prescriptions.add(J.o("id", id, "record_date", date, "record_data", J.o("prescriptions", list)));
            return J.o("id", id, "record_date", date, "recordDate", date);
        });
        s.route("GET", "/api/v2/patient/prescriptions/search", true, r -> {
            String[] d = r.range("date1", "date2");
            JsonArray out = new JsonArray();
            for (JsonObject p : r.user.prescriptions) if (J.inRange(J.str(p, "record_date"), d[0], d[1])) out.add(p.deepCopy());
            return out;
        });
    }

    private static JsonObject newDispensing(State st, State.User u, JsonObject b, int qr) {
        JsonObject d = J.snake(b).getAsJsonObject();
        String date = J.date(d, "dispensing_date");
        JsonArray in = J.arr(d, "medicines");
        if (in == null) in = firstListWithCodes(d);
        if (in == null || in.isEmpty()) throw StubServer.error(400, "medicines required");
        JsonArray meds = new JsonArray();
        for (JsonElement m : in) meds.add(medicine(st, m, date));
        d.add("medicines", meds);
        d.addProperty("id", st.nextId());
        if (!d.has("qr_flag")) d.addProperty("qr_flag", qr);
        d.remove("is_add");
        d.remove("isAdd");
        u.dispensings.add(d);
        return d;
    }

    /** A PrescriptionMedicineModel with its id and status defaults filled in. */
    private static JsonObject medicine(State st, JsonElement e, String dispensingDate) {
        if (!e.isJsonObject()) throw StubServer.error(400, "medicine must be an object");
        JsonObject m = J.snake(e).getAsJsonObject();
        if (J.str(m, "name") == null && J.str(m, "code") == null) throw StubServer.error(400, "medicine name or code required");
        if (J.integer(m, "id", 0) == 0) m.addProperty("id", st.nextId());
        if (J.get(m, "taking_medicine_status") == null) m.addProperty("taking_medicine_status", 0);
        if (!J.isDate(J.str(m, "taking_medicine_start_date"))) m.addProperty("taking_medicine_start_date", dispensingDate);
        return m;
    }

    private static JsonArray firstListWithCodes(JsonObject d) {
        for (Map.Entry<String, JsonElement> e : d.entrySet()) {
            if (e.getValue().isJsonArray() && e.getValue().getAsJsonArray().size() > 0
                    && e.getValue().getAsJsonArray().get(0).isJsonObject()
                    && e.getValue().getAsJsonArray().get(0).getAsJsonObject().has("code")) return e.getValue().getAsJsonArray();
        }
        return null;
    }

    private static String qrKey(JsonObject b) {
        JsonObject d = J.snake(b).getAsJsonObject();
        JsonArray meds = J.arr(d, "medicines");
        if (meds == null) meds = firstListWithCodes(d);
        if (meds == null || meds.isEmpty()) throw StubServer.error(400, "medicines required");
        List<String> codes = new ArrayList<>();
        for (JsonElement m : meds) codes.add(J.str(m.getAsJsonObject(), "code_type") + ":" + J.str(m.getAsJsonObject(), "code"));
        codes.sort(null);
        return J.date(d, "dispensing_date") + "|" + J.str(d, "prescribing_institution_name") + "|"
                + J.str(d, "dispensing_institution_name") + "|" + codes;
    }

    private static JsonObject dispensing(State.User u, String id) {
        for (JsonObject d : u.dispensings) if (id.equals(J.str(d, "id"))) return d;
        throw StubServer.error(404, "no dispensing " + id);
    }

    private static JsonObject medicineById(State.User u, String id) {
        for (JsonObject d : u.dispensings) {
            for (JsonElement m : d.getAsJsonArray("medicines")) if (id.equals(J.str(m.getAsJsonObject(), "id"))) return m.getAsJsonObject();
        }
        throw StubServer.error(404, "no medicine " + id);
    }

    private static int finishReason(JsonObject b) {
        if (J.get(b, "end_reason") == null) throw StubServer.error(400, "end_reason required");
        return J.integer(b, "end_reason", 0);
    }

    private static void finish(JsonObject m, int reason, String other) {
        m.addProperty("taking_medicine_status", 2);
        m.addProperty("end_reason", reason);
        m.addProperty("end_reason_other_text", other);
        m.addProperty("taking_medicine_end_date", J.today());
    }

    /**
     * Whether a medicine is taken on [day] by its interval (medicine_days): type 2 every `days` days from its start,
     * type 3 on the weekdays of week_type (1 Monday … 7 Sunday), else every day.
     */
    private static boolean takenOn(JsonObject interval, LocalDate start, LocalDate day) {
        int type = interval == null ? 1 : J.integer(interval, "type", 1);
        if (type == 2) return java.time.temporal.ChronoUnit.DAYS.between(start, day) % Math.max(1, J.integer(interval, "days", 1)) == 0;
        if (type == 3) return J.arr(interval, "week_type") != null
                && J.arr(interval, "week_type").contains(new com.google.gson.JsonPrimitive(day.getDayOfWeek().getValue()));
        return true;
    }

    /** The day's TakingMedicineTabModel: stored, else made from the medicines taken that day by their intervals. */
    private static JsonObject takingDay(State st, State.User u, String date) {
        JsonObject stored = u.takings.get(date);
        if (stored != null) return stored;
        JsonArray times = new JsonArray();
        for (JsonObject d : u.dispensings) {
            for (JsonElement e : d.getAsJsonArray("medicines")) {
                JsonObject m = e.getAsJsonObject();
                String start = J.str(m, "taking_medicine_start_date"), end = J.str(m, "taking_medicine_end_date");
                if (!J.isDate(start) || date.compareTo(start) < 0 || (end != null && !end.isEmpty() && date.compareTo(end) > 0)) continue;
                if (J.integer(m, "taking_medicine_status", 0) == 2 && (end == null || end.isEmpty())) continue;
                if (!takenOn(J.obj(m, "medicine_days"), LocalDate.parse(start), LocalDate.parse(date))) continue;
                JsonArray mt = J.arr(m, "medicine_times");
                if (mt == null) continue;
                for (JsonElement te : mt) {
                    JsonObject t = te.getAsJsonObject();
                    JsonElement selected = J.get(t, "is_selected");
                    if (selected != null && !selected.getAsBoolean()) continue;
                    int type = J.integer(t, "type", 0);
                    JsonObject slot = null;
                    for (JsonElement x : times) if (x.getAsJsonObject().get("type").getAsInt() == type) slot = x.getAsJsonObject();
                    if (slot == null) {
                        slot = J.o("id", 0, "type", type, "label", J.str(t, "label"), "note", "", "taking_medicine_results", new JsonArray());
                        times.add(slot);
                    }
                    slot.getAsJsonArray("taking_medicine_results").add(J.o("id", 0, "medicine_id", m.get("id"), "name", J.str(m, "name"),
                            "dose_unit_name", J.str(m, "dose_unit_name"), "taking_medicine_status", J.integer(m, "taking_medicine_status", 0),
                            "status", 0, "volume", type == 5 ? "" : J.str(m, "dose")));
                }
            }
        }
        return J.o("id", 0, "date", date, "status", 0, "taking_medicine_times", times);
    }

    private static JsonObject storeTaking(State st, StubServer.Req r, String id) {
        String date = r.p(1);
        if (!J.isDate(date)) throw StubServer.error(400, "date must be yyyy-MM-dd");
        JsonObject time = J.snake(r.obj()).getAsJsonObject();
        JsonObject tab = takingDay(st, r.user, date).deepCopy();
        // the app's PUT names the stored day by its id: the time is then the day's one of the same type
        if (id != null && id.equals(J.str(tab, "id"))) id = null;
        if (J.integer(tab, "id", 0) == 0) tab.addProperty("id", st.nextId());
        JsonArray times = tab.getAsJsonArray("taking_medicine_times");
        int at = -1;
        for (int i = 0; i < times.size(); i++) {
            JsonObject t = times.get(i).getAsJsonObject();
            if (id != null ? id.equals(J.str(t, "id")) : J.integer(t, "type", -1) == J.integer(time, "type", -2)) at = i;
        }
        if (id != null && at < 0) throw StubServer.error(404, "no taking time " + id);
        time.addProperty("id", id != null ? Integer.parseInt(id) : at >= 0 ? Math.max(J.integer(times.get(at).getAsJsonObject(), "id", 0), 0) : 0);
        if (J.integer(time, "id", 0) == 0) time.addProperty("id", st.nextId());
        JsonArray results = J.arr(time, "taking_medicine_results");
        if (results != null) for (JsonElement e : results) {
            if (J.integer(e.getAsJsonObject(), "id", 0) == 0) e.getAsJsonObject().addProperty("id", st.nextId());
        }
        if (at >= 0) times.set(at, time); else times.add(time);
        boolean allTaken = true;
        for (JsonElement t : times) {
            JsonArray rs = J.arr(t.getAsJsonObject(), "taking_medicine_results");
            if (rs != null) for (JsonElement x : rs) allTaken &= J.integer(x.getAsJsonObject(), "status", 0) != 0;
        }
        tab.addProperty("status", allTaken ? 1 : 0);
        r.user.takings.put(date, tab);
        st.post(r.user, "taking_medicines", r.obj());
        // answered with the taking time stored (the app takes the first time of the answer as the row it sent)
        JsonObject out = tab.deepCopy();
        out.add("taking_medicine_times", AuthRoutes.copy(List.of(time)));
        return out;
    }
}
