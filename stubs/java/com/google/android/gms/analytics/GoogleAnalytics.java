// Stand-in for Google Analytics / Tag Manager (an outside analytics service, not had here): trackers are made
// from a configuration resource id and keep what they are sent in memory.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(int configResId) {
        // Returns a tracker that never sends hits, unlike the library.
        return new Tracker(configResId);
    }
}
