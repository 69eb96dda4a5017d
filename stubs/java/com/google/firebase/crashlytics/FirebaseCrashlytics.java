// Stand-in for Firebase Crashlytics (an outside crash-reporting service, not had here): it keeps the collection
// switch and the custom log lines in memory and sends nothing.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private Boolean collectionEnabled;

    private final java.util.List<String> logLines = new java.util.ArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void log(String message) {
        logLines.add(message);
    }
}
