// Stands in for the app's backend server, which can't be had here: the my page pages that the
// server draws itself (the Kencom link reset).
package stubserver;

final class MyPageRoutes {
    private MyPageRoutes() {}

    static void register(StubServer s) {
        State st = s.st;

        // KR1: the Kencom link reset page ends the user's Kencom cooperation
        s.route("GET", "/api/v2/patient/devices/kencom/reset", true, r -> {
            r.user.cooperations.put("kencom", 0);
            st.post(r.user, "kencom_reset", new com.google.gson.JsonObject());
            return StubServer.Resp.text(200, "text/html; charset=utf-8",
                    "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><p>Kencom連携を解除しました。</p></body></html>");
        });
    }
}
