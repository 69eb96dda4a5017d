// Stand-in for the AppsFlyer attribution SDK (an outside attribution service, not had here): it keeps the dev key
// and listener it is given and reports no attribution.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;
    private AppsFlyerConversionListener listener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener conversionListener, Context context) {
        devKey = key;
        listener = conversionListener;
        return this;
    }

    /**
     * Empty; the SDK's start sends the launch and reports conversion data.
     */
    public void start(Context context) {
    }
}
