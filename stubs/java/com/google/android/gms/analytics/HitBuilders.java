// Stand-in for the Google Analytics hit builders (an outside analytics service, not had here): a screen-view hit
// is the parameter map the tracker stand-in stores.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
