// Stands in for the app's backend server, which can't be had here: the web portal's link pages of the outside
// health services (Fitbit, Health Planet, e-SMBG) that ConnectDeviceActivity opens.
package stubserver;

final class CooperationRoutes {
    private CooperationRoutes() {}

    /** The app's callback (mypage_cooperation_callback_scheme://mypage_cooperation_callback_host). */
    static final String CALLBACK = "welvovankarte://cooperation";

    static void register(StubServer s) {
        // The link page of a service: the user's service is linked (the patient then carries cooperated_at), and the
        // page goes on to the app's callback.
        s.route("GET", "/cooperation/([^/]+)", true, r -> {
            String code = r.p(1);
            if (!r.user.cooperations.containsKey(code) || code.equals("healthConnect")) {
                throw StubServer.error(404, "no link page for " + code);
            }
            s.st.cooperate(r.user, code, 1);
            return StubServer.Resp.text(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><body>"
                    + "<a id=\"done\" href=\"" + CALLBACK + "\">OK</a>"
                    + "<script>location.href = document.getElementById('done').href;</script></body></html>");
        });
    }
}
