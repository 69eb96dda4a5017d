// Stands in for the app's backend server, which can't be had here: the my page pages that the
// server draws itself (the Kencom link reset).
package stubserver;

final class MyPageRoutes {
    private MyPageRoutes() {}

    static void register(StubServer s) {
        State st = s.st;

        // CH1: the data-sharing history, a page at a time (1-based page of the given size)
        s.route("GET", "/api/v2/patient/cooperates/paging/(\\d+)/(\\d+)", true, r -> {
            int page = Integer.parseInt(r.p(1)), size = Integer.parseInt(r.p(2));
            if (page < 1 || size < 1) throw StubServer.error(400, "page and size start at 1");
            java.util.List<com.google.gson.JsonObject> all = r.user.cooperates;
            int from = Math.min((page - 1) * size, all.size()), to = Math.min(from + size, all.size());
            com.google.gson.JsonArray data = new com.google.gson.JsonArray();
            all.subList(from, to).forEach(data::add);
            return J.o("page", J.o("page", page, "size", size, "count", to - from, "total", all.size(), "offset", from), "data", data);
        });

        // CH2: the lab results the user has on a day
        s.route("GET", "/api/v2/patient/specimens/([^/]+)", true, r -> {
            com.google.gson.JsonArray logs = new com.google.gson.JsonArray();
            java.util.Map<String, com.google.gson.JsonObject> specimens = r.user.days.get("specimens");
            if (specimens != null && specimens.containsKey(r.p(1))) logs.add(J.o("id", st.nextId(), "enable_flag", true));
            return J.o("record_logs", logs);
        });

        // AG1: the agreements offered to the user; AG2, AG3: agreeing to one and withdrawing
        s.route("GET", "/api/v2/patient/agreements", true, r -> {
            com.google.gson.JsonArray all = new com.google.gson.JsonArray();
            r.user.agreements.forEach(all::add);
            return all;
        });
        s.route("POST", "/api/v2/patient/agreements/(\\d+)/(agree|disagree)", true, r -> {
            com.google.gson.JsonObject agreement = r.user.agreements.stream()
                    .filter(a -> a.get("id").getAsString().equals(r.p(1))).findFirst()
                    .orElseThrow(() -> StubServer.error(404, "no such agreement"));
            agreement.addProperty("agreed_flag", r.p(2).equals("agree"));
            agreement.addProperty("updated_at", J.now());
            st.post(r.user, r.p(2), agreement.deepCopy());
            return null;
        });

        // KR1: the Kencom link reset page ends the user's Kencom cooperation
        s.route("GET", "/api/v2/patient/devices/kencom/reset", true, r -> {
            st.cooperate(r.user, "kencom", 0);
            st.post(r.user, "kencom_reset", new com.google.gson.JsonObject());
            return StubServer.Resp.text(200, "text/html; charset=utf-8",
                    "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><p>Kencom連携を解除しました。</p></body></html>");
        });
    }
}
