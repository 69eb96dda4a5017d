// Stands in for the app's backend server, which can't be had here: the home tab's ad banners (the ad JSON
// that HomeMainViewModel.fetchAdList reads), from the seed file ads.json; their images are under /images/.
package stubserver;

import com.google.gson.JsonArray;

final class AdRoutes {
    private AdRoutes() {}

    static void register(StubServer s) {
        JsonArray ads = J.seed("ads.json").getAsJsonArray();
        s.route("GET", "/api/v2/patient/ads", true, r -> ads.deepCopy());
    }
}
