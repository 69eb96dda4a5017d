// Stands in for the app's backend server, which can't be had here: measured records (blood
// pressure, glucose, weight, activities, specimens, actions, cavi, device logs: the tb_sync uploads and
// the Health Connect/device posts), sleeps, foods and uploads, reward points, diseases, device cooperation.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RecordRoutes {
    private RecordRoutes() {}

    static void register(StubServer s) {
        State st = s.st;

        // Per-day records: posted bodies are kept verbatim and merged into the stored day.
        String[][] dayPosts = {
                {"/api/v2/patient/vitals/blood_pressures/adjust", "blood_pressures"},
                {"/api/v2/patient/vitals/blood_pressures", "blood_pressures"},
                {"/api/v2/patient/vitals/weights", "weights"},
                {"/api/v1/patient/vitals/blood_sugars", "blood_sugars"},
                {"/api/v1/patient/vitals/weights", "weights"},
                {"/api/v1/patient/specimens", "specimens"},
                {"/api/v1/patient/actions", "actions"},
                {"/api/v1/patient/foods", "foods_v1"},
                {"/api/v1/patient/activities", "activities"},
                {"/api/v2/patient/activities", "activities"},
        };
        for (String[] p : dayPosts) {
            String kind = p[1];
            s.route("POST", p[0].replace(".", "\\."), true, r -> {
                JsonObject b = r.obj();
                st.post(r.user, kind, b);
                JsonElement merge = b.get("merge");
                boolean replace = merge != null && merge.isJsonPrimitive() && !merge.getAsBoolean();
                return st.upsertDay(r.user, kind, b, replace).deepCopy();
            });
        }

        // DV6: Health Connect steps, a list of days; the app wants a non-empty body back
        s.route("POST", "/api/v2/patient/activities/adjusts", true, r -> {
            if (!r.json().isJsonArray()) throw StubServer.error(400, "a list of records is required");
            List<JsonObject> days = new ArrayList<>();
            for (JsonElement e : r.json().getAsJsonArray()) {
                if (!e.isJsonObject()) throw StubServer.error(400, "a list of records is required");
                J.date(e.getAsJsonObject(), "record_date");
                days.add(e.getAsJsonObject());
            }
            st.post(r.user, "activities", r.json());
            for (JsonObject d : days) st.upsertDay(r.user, "activities", d, false);
            return new JsonObject();
        });

        // C1, C2, the weight search and the web category page's reads: stored days from date1 to date2
        String[][] searches = {
                {"/api/v2/patient/vitals/blood_pressures/search", "blood_pressures"},
                {"/api/v2/patient/activities/search", "activities"},
                {"/api/v2/patient/vitals/weights/search", "weights"},
                {"/api/v2/patient/vitals/blood_sugars/search", "blood_sugars"},
                {"/api/v2/patient/cavis/search", "cavis"},
                {"/api/v2/patient/specimens/search", "specimens"},
                {"/api/v2/patient/actions/search", "actions"},
        };
        for (String[] p : searches) {
            String kind = p[1];
            s.route("GET", p[0], true, r -> {
                String[] d = r.range("date1", "date2");
                return st.daysInRange(r.user, kind, d[0], d[1]);
            });
        }

        // tb_cavi: stored, answered with the cavi values the app reads (null where not sent)
        s.route("POST", "/api/v2/patient/cavis", true, r -> {
            JsonObject b = r.obj();
            JsonObject cavi = J.obj(J.obj(b, "record_data"), "cavi");
            if (cavi == null) throw StubServer.error(400, "record_data.cavi required");
            st.post(r.user, "cavis", b);
            JsonObject day = st.upsertDay(r.user, "cavis", b, false);
            JsonObject out = J.snake(cavi).getAsJsonObject();
            for (String k : new String[]{"cavi_l_age", "cavi_r_age", "cavi_l", "cavi_r", "abi_l", "abi_r"}) {
                if (!out.has(k)) out.add(k, k.endsWith("_age") ? ageOf(out.get(k + "_text")) : com.google.gson.JsonNull.INSTANCE);
            }
            return J.o("id", day.get("id"), "record_date", day.get("record_date"), "record_data", J.o("cavi", out));
        });

        // DV4 and the welbyconn/cavi sync: device logs, owned by the token's user or the UUID header
        s.route("POST", "/v1/addvitallog", false, r -> {
            JsonElement b = r.json();
            String owner;
            try {
                st.authenticate(r);
                owner = r.user.login;
            } catch (StubServer.HttpError e) {
                owner = r.header("UUID") != null ? "uuid:" + r.header("UUID") : "anonymous";
            }
            st.post(owner, "vital_logs", b);
            return null;
        });

        sleeps(s, st);
        foods(s, st);
        diseases(s, st);

        // DV1, DV2: device cooperation status
        s.route("GET", "/api/v2/patient/devices/cooperations", true, r -> {
            JsonArray out = new JsonArray();
            for (Map.Entry<String, Integer> c : r.user.cooperations.entrySet()) {
                JsonArray menu = new JsonArray();
                if (c.getKey().equals("fbt")) {
                    menu.add(J.o("menu_code", "activity", "status", c.getValue()));
                    menu.add(J.o("menu_code", "sleep", "status", c.getValue()));
                }
                out.add(J.o("service_code", c.getKey(), "status", c.getValue(), "menu_detail", menu));
            }
            return out;
        });
        s.route("DELETE", "/api/v2/patient/devices/([^/]+)", true, r -> {
            if (!r.user.cooperations.containsKey(r.p(1))) throw StubServer.error(404, "unknown service " + r.p(1));
            st.cooperate(r.user, r.p(1), 0);
            return null;
        });
    }

    private static JsonElement ageOf(JsonElement text) {
        String digits = text == null || !text.isJsonPrimitive() ? "" : text.getAsString().replaceAll("\\D", "");
        return digits.isEmpty() ? com.google.gson.JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(digits);
    }

    // ---- S1-S4: sleeps, one SleepModel per record_date holding the sleep entries ----

    private static void sleeps(StubServer s, State st) {
        s.route("POST", "/api/v2/patient/sleeps", true, r -> {
            st.post(r.user, "sleeps", r.obj());
            return addSleeps(st, r.user, r.obj(), null);
        });
        s.route("PUT", "/api/v2/patient/sleeps/([^/]+)/([^/]+)", true, r -> {
            if (removeSleep(r.user, r.p(1), r.p(2)) == null) throw StubServer.error(404, "no sleep " + r.p(2));
            st.post(r.user, "sleeps", r.obj());
            return addSleeps(st, r.user, r.obj(), r.p(2));
        });
        s.route("DELETE", "/api/v2/patient/sleeps/([^/]+)/([^/]+)", true, r -> {
            JsonObject model = removeSleep(r.user, r.p(1), r.p(2));
            if (model == null) throw StubServer.error(404, "no sleep " + r.p(2));
            return model;
        });
        s.route("GET", "/api/v2/patient/sleeps/search", true, r -> {
            String[] d = r.range("date1", "date2");
            JsonArray out = new JsonArray();
            if (d[0].compareTo(d[1]) <= 0) {
                for (JsonObject m : r.user.sleeps.subMap(d[0], true, d[1], true).values()) {
                    if (!m.getAsJsonObject("record_data").getAsJsonArray("sleeps").isEmpty()) out.add(m.deepCopy());
                }
            }
            return out;
        });
    }

    private static JsonObject addSleeps(State st, State.User u, JsonObject b, String keepId) {
        String date = J.date(b, "record_date");
        JsonArray sleeps = J.arr(J.obj(b, "record_data"), "sleeps");
        if (sleeps == null || sleeps.isEmpty()) throw StubServer.error(400, "record_data.sleeps required");
        JsonObject model = u.sleeps.computeIfAbsent(date, k -> J.o("id", String.valueOf(st.nextId()), "record_date", date,
                "record_data", J.o("version", "1", "sleeps", new JsonArray())));
        JsonArray list = model.getAsJsonObject("record_data").getAsJsonArray("sleeps");
        for (JsonElement e : sleeps) {
            JsonObject in = e.getAsJsonObject();
            String start = J.str(in, "start_datetime"), end = J.str(in, "end_datetime");
            if (start == null || end == null || start.compareTo(end) >= 0) throw StubServer.error(400, "start_datetime must be before end_datetime");
            String type = J.str(in, "disp_type");
            list.add(J.o("id", keepId != null ? keepId : String.valueOf(st.nextId()), "start_datetime", start, "end_datetime", end,
                    "disp_type", type == null ? "manual" : type, "detail", J.snake(J.arr(in, "detail")) == null ? new JsonArray() : J.snake(J.arr(in, "detail")),
                    "device_sid", J.str(in, "device_sid")));
            keepId = null;
        }
        return model.deepCopy();
    }

    /** Removes the sleep entry (looked up under the date first, then anywhere); returns its day, or null. */
    private static JsonObject removeSleep(State.User u, String date, String id) {
        List<String> dates = new ArrayList<>();
        dates.add(date);
        dates.addAll(u.sleeps.keySet());
        for (String d : dates) {
            JsonObject model = u.sleeps.get(d);
            if (model == null) continue;
            JsonArray list = model.getAsJsonObject("record_data").getAsJsonArray("sleeps");
            for (Iterator<JsonElement> it = list.iterator(); it.hasNext(); ) {
                if (id.equals(J.str(it.next().getAsJsonObject(), "id"))) {
                    it.remove();
                    return model.deepCopy();
                }
            }
        }
        return null;
    }

    // ---- F1-F4, PT1, PT2: foods by date and group time; uploads; reward points ----

    private static void foods(StubServer s, State st) {
        StubServer.Handler upload = r -> {
            byte[] file = firstPart(r);
            if (file.length > st.uploadLimit) throw StubServer.error(413, "file too large");
            String id = st.randomHex(12);
            st.uploads.put(id, file);
            st.post(r.user, "uploads", J.o("id", id, "path", r.path, "size", file.length));
            String url = "https://app.example/uploads/" + id + ".jpeg";
            return J.o("file0", J.o("url", url, "tmb", url));
        };
        s.route("POST", "/api/patient/uploads/foods", true, upload);
        s.route("POST", "/api/patient/uploads/prescriptions", true, upload);
        s.route("GET", "/uploads/([0-9a-f]+)(\\.jpeg)?", false, r -> {
            byte[] file = st.uploads.get(r.p(1));
            if (file == null) throw StubServer.error(404, "no such file");
            return new StubServer.Resp(200, file, "image/jpeg");
        });

        s.route("POST", "/api/v2/patient/foods", true, r -> {
            JsonObject b = r.obj();
            String date = J.date(b, "record_date");
            JsonArray images = J.arr(J.obj(b, "record_data"), "food_images");
            if (images == null) throw StubServer.error(400, "record_data.food_images required");
            Map<String, JsonArray> groups = new LinkedHashMap<>();
            for (JsonElement e : images) {
                if (!e.isJsonObject()) throw StubServer.error(400, "food_images must hold objects");
                JsonObject img = J.snake(e).getAsJsonObject();
                if (J.str(img, "food_image_class") == null) throw StubServer.error(400, "food_image_class required");
                J.integer(img, "food_image_index", 0);
                groups.computeIfAbsent(groupTime(img), k -> new JsonArray()).add(img);
            }
            st.post(r.user, "foods", b);
            LinkedHashMap<String, JsonArray> day = r.user.foods.computeIfAbsent(date, k -> new LinkedHashMap<>());
            day.putAll(groups);
            if (!groups.isEmpty() && !rewardedFor(r.user, date)) {
                r.user.rewards.add(J.o("service", "MYKRT", "action", "food", "point", 1, "date", J.now(),
                        "description", "食事の記録 " + date, "record_date", date));
            }
            return J.o("record_date", date, "record_data", J.o("food_images", images(day)));
        });

        s.route("GET", "/api/v2/patient/foods/search/list/([^/]+)/([^/]+)", true, r -> {
            if (!J.isDate(r.p(1)) || !J.isDate(r.p(2))) throw StubServer.error(400, "dates must be yyyy-MM-dd");
            JsonArray out = new JsonArray();
            if (r.p(1).compareTo(r.p(2)) > 0) return out;
            for (Map.Entry<String, LinkedHashMap<String, JsonArray>> d : r.user.foods.subMap(r.p(1), true, r.p(2), true).descendingMap().entrySet()) {
                if (d.getValue().isEmpty()) continue;
                JsonArray groups = new JsonArray();
                d.getValue().entrySet().stream().sorted(Map.Entry.comparingByKey())
                        .forEach(g -> groups.add(J.o("group_time", g.getKey(), "food_images", g.getValue())));
                out.add(J.o("group_date", d.getKey(), "group_foods", groups));
            }
            return out;
        });

        // F4: ids name a group time, an image URL, or "<class>_<index>"
        s.route("DELETE", "/api/v2/patient/foods/([^/]+)", true, r -> {
            String date = r.p(1);
            if (!J.isDate(date)) throw StubServer.error(400, "date must be yyyy-MM-dd");
            JsonArray ids = J.arr(r.obj(), "foods");
            if (ids == null) throw StubServer.error(400, "foods required");
            st.post(r.user, "foods_deleted", r.obj());
            LinkedHashMap<String, JsonArray> day = r.user.foods.getOrDefault(date, new LinkedHashMap<>());
            for (JsonElement e : ids) {
                String id = e.isJsonObject() ? J.str(e.getAsJsonObject(), "id") : e.getAsString();
                if (id == null) continue;
                day.remove(id);
                for (JsonArray g : day.values()) {
                    for (Iterator<JsonElement> it = g.iterator(); it.hasNext(); ) {
                        JsonObject img = it.next().getAsJsonObject();
                        if (id.equals(J.str(img, "food_image")) || id.equals(J.str(img, "food_image_time"))
                                || id.equals(J.str(img, "food_image_class") + "_" + J.str(img, "food_image_index"))) it.remove();
                    }
                }
                day.values().removeIf(JsonArray::isEmpty);
            }
            if (day.isEmpty()) r.user.foods.remove(date);
            return J.o("record_date", date, "record_data", J.o("food_images", images(day)));
        });

        s.route("POST", "/api/v2/patient/rewards/detail", true, r -> {
            JsonObject b = r.obj();
            String service = J.str(b, "service"), action = J.str(b, "action"), search = J.str(b, "search");
            String from = J.str(b, "start_date"), to = J.str(b, "end_date");
            int page = Math.max(1, J.integer(b, "page", 1)), size = Math.max(1, J.integer(b, "size", 20));
            List<JsonObject> hits = new ArrayList<>();
            for (int i = r.user.rewards.size() - 1; i >= 0; i--) {
                JsonObject w = r.user.rewards.get(i);
                String day = J.str(w, "date").substring(0, 10);
                if (service != null && !service.isEmpty() && !service.equals(J.str(w, "service"))) continue;
                if (action != null && !action.isEmpty() && !action.equals(J.str(w, "action"))) continue;
                // search: "add" for points earned, "expend" for points spent
                if ("add".equals(search) && "expend".equals(J.str(w, "action"))) continue;
                if ("expend".equals(search) && !"expend".equals(J.str(w, "action"))) continue;
                if (J.isDate(from) && day.compareTo(from) < 0) continue;
                if (J.isDate(to) && day.compareTo(to) > 0) continue;
                hits.add(w);
            }
            return rewardsPage(hits, page, size);
        });
        // PT2 (path not in the code): today's rewards, newest first (the app takes the first as the latest)
        s.route("POST", "/api/v2/patient/rewards/add", true, r -> {
            List<JsonObject> today = new ArrayList<>();
            for (JsonObject w : r.user.rewards) if (J.str(w, "date").startsWith(java.time.LocalDate.now(java.time.ZoneOffset.UTC).toString())) today.add(0, w);
            return rewardsPage(today, 1, Math.max(1, today.size()));
        });
    }

    private static JsonObject rewardsPage(List<JsonObject> hits, int page, int size) {
        int offset = Math.min(hits.size(), (page - 1) * size), end = Math.min(hits.size(), offset + size);
        JsonArray rewards = new JsonArray();
        for (JsonObject w : hits.subList(offset, end)) {
            JsonObject c = w.deepCopy();
            c.remove("record_date");
            rewards.add(c);
        }
        return J.o("page", J.o("count", end - offset, "offset", offset, "page", page, "size", size, "total", hits.size()),
                "rewards", rewards);
    }

    private static boolean rewardedFor(State.User u, String date) {
        for (JsonObject w : u.rewards) if (date.equals(J.str(w, "record_date"))) return true;
        return false;
    }

    private static String groupTime(JsonObject img) {
        String t = J.str(img, "food_image_time");
        return t != null && !t.isEmpty() ? t : J.str(img, "food_image_class");
    }

    private static JsonArray images(Map<String, JsonArray> day) {
        JsonArray all = new JsonArray();
        for (JsonArray g : day.values()) all.addAll(g.deepCopy());
        return all;
    }

    /** The bytes of the first part of a multipart/form-data body. */
    private static byte[] firstPart(StubServer.Req r) {
        String type = r.header("Content-Type");
        int bi = type == null ? -1 : type.indexOf("boundary=");
        if (bi < 0) throw StubServer.error(400, "multipart body required");
        String boundary = type.substring(bi + 9).replace("\"", "").split(";")[0].trim();
        byte[] body = r.body;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delim, 0);
        int headersEnd = start < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        int next = headersEnd < 0 ? -1 : indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersEnd);
        if (next < 0) throw StubServer.error(400, "malformed multipart body");
        return java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- DS1-DS7: diseases, against the seed master (category_code, name, level, parent_code) ----

    private static void diseases(StubServer s, State st) {
        s.route("GET", "/api/v2/patient/diseases", true, r -> AuthRoutes.copy(r.user.diseases));
        s.route("POST", "/api/v2/patient/diseases", true, r -> {
            JsonObject d = disease(st, r.obj(), st.nextId());
            st.post(r.user, "diseases", r.obj());
            r.user.diseases.add(d);
            return d.deepCopy();
        });
        s.route("PUT", "/api/v2/patient/diseases/(\\d+)", true, r -> {
            int id = Integer.parseInt(r.p(1));
            for (int i = 0; i < r.user.diseases.size(); i++) {
                if (r.user.diseases.get(i).get("id").getAsInt() == id) {
                    JsonObject d = disease(st, r.obj(), id);
                    st.post(r.user, "diseases", r.obj());
                    r.user.diseases.set(i, d);
                    return d.deepCopy();
                }
            }
            throw StubServer.error(404, "no disease " + id);
        });
        s.route("DELETE", "/api/v2/patient/diseases/(\\d+)", true, r -> {
            if (!r.user.diseases.removeIf(d -> d.get("id").getAsString().equals(r.p(1)))) throw StubServer.error(404, "no disease " + r.p(1));
            return null;
        });
        s.route("GET", "/api/v2/diseases/often_select", false, r -> levels(st, null));
        s.route("GET", "/api/v2/diseases/often_select/([^/]+)", false, r -> levels(st, r.p(1)));
        s.route("POST", "/api/v2/diseases/search", false, r -> {
            String kw = J.str(r.obj(), "keyword");
            JsonArray out = new JsonArray();
            if (kw == null || kw.isBlank()) return out;
            kw = kw.trim();
            for (JsonElement e : st.diseases) {
                JsonObject n = e.getAsJsonObject();
                int level = n.get("level").getAsInt();
                if (level < 3) continue;
                boolean nameHit = n.get("name").getAsString().contains(kw);
                boolean keywordHit = false;
                JsonArray kws = J.arr(n, "keywords");
                if (kws != null) for (JsonElement k : kws) keywordHit |= k.getAsString().contains(kw);
                if (!nameHit && !keywordHit) continue;
                JsonObject l3 = level == 4 ? node(st, J.str(n, "parent_code")) : n;
                JsonObject l2 = node(st, J.str(l3, "parent_code")), l1 = node(st, J.str(l2, "parent_code"));
                out.add(J.o("name", J.str(n, "name"), "disease_level1_name", J.str(l1, "name"),
                        "disease_level2_name", J.str(l2, "name"), "disease_level3_name", J.str(l3, "name"),
                        "disease_level3_category_code", J.str(l3, "category_code"),
                        "disease_level4_category_code", level == 4 ? J.str(n, "category_code") : null,
                        "level", level, "is_name_hit", nameHit ? 1 : 0, "is_keyword_hit", keywordHit ? 1 : 0));
            }
            return out;
        });
    }

    private static JsonObject node(State st, String code) {
        for (JsonElement e : st.diseases) if (e.getAsJsonObject().get("category_code").getAsString().equals(code)) return e.getAsJsonObject();
        return null;
    }

    private static JsonArray levels(State st, String parent) {
        if (parent != null && node(st, parent) == null) throw StubServer.error(404, "no category " + parent);
        JsonArray out = new JsonArray();
        for (JsonElement e : st.diseases) {
            JsonObject n = e.getAsJsonObject();
            boolean match = parent == null ? n.get("level").getAsInt() == 1 : parent.equals(J.str(n, "parent_code"));
            if (!match) continue;
            boolean lower = false;
            for (JsonElement c : st.diseases) lower |= J.str(n, "category_code").equals(J.str(c.getAsJsonObject(), "parent_code"));
            out.add(J.o("name", J.str(n, "name"), "category_code", J.str(n, "category_code"), "lower_flag", lower ? 1 : 0,
                    "sort_no", n.get("sort_no").getAsInt(), "level", n.get("level").getAsInt()));
        }
        return out;
    }

    /** A DiseasesResponse from a DiseasesRegisterRequest, its codes checked against the master. */
    private static JsonObject disease(State st, JsonObject b, int id) {
        if (J.get(b, "disease_status") == null) throw StubServer.error(400, "disease_status required");
        JsonObject l3 = node(st, J.str(b, "disease_level3_category_code"));
        if (l3 == null || l3.get("level").getAsInt() != 3) throw StubServer.error(400, "unknown disease_level3_category_code");
        String c4 = J.str(b, "disease_level4_category_code");
        JsonObject l4 = c4 == null || c4.isEmpty() ? null : node(st, c4);
        if (c4 != null && !c4.isEmpty() && (l4 == null || !J.str(l3, "category_code").equals(J.str(l4, "parent_code")))) {
            throw StubServer.error(400, "unknown disease_level4_category_code");
        }
        for (String k : new String[]{"disease_start_month", "disease_end_month"}) {
            int m = J.integer(b, k, 1);
            if (m < 1 || m > 12) throw StubServer.error(400, k + " must be 1-12");
        }
        JsonObject l2 = node(st, J.str(l3, "parent_code"));
        JsonObject d = J.o("id", id, "disease_name", J.str(l4 != null ? l4 : l3, "name"),
                "disease_status", J.integer(b, "disease_status", 0));
        for (String k : new String[]{"disease_start_year", "disease_start_month", "disease_end_year", "disease_end_month"}) {
            d.add(k, J.get(b, k) == null ? com.google.gson.JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(J.integer(b, k, 0)));
        }
        d.addProperty("memo", J.str(b, "memo"));
        d.addProperty("disease_level1_category_code", J.str(l2, "parent_code"));
        d.addProperty("disease_level2_category_code", J.str(l3, "parent_code"));
        d.addProperty("disease_level3_category_code", J.str(l3, "category_code"));
        d.addProperty("disease_level4_category_code", l4 == null ? null : J.str(l4, "category_code"));
        return d;
    }
}
