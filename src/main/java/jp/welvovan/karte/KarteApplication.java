/*
 * Sets up process-wide services once, when the application starts, before any activity runs.
 * onCreate builds the dependency component, starts WorkManager with its own job id range, and
 * installs the time zone rules loader. It then fills PreferenceStore's static fields, starts crash
 * reporting and attribution, and creates the analytics tracker. It also saves a device UUID,
 * registers a connectivity receiver, creates the default notification channel, and sets up emoji
 * support and Moshi. Other code reaches these objects through getInstance() and the public fields,
 * which hold values only once onCreate has run.
 */
package jp.welvovan.karte;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.emoji.bundled.BundledEmojiCompatConfig;
import androidx.emoji.text.EmojiCompat;
import androidx.multidex.MultiDexApplication;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.beardedhen.androidbootstrap.TypefaceProvider;
import com.beardedhen.androidbootstrap.font.FontAwesome;
import com.beardedhen.androidbootstrap.font.Typicon;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.squareup.moshi.KotlinJsonAdapterFactory;
import com.squareup.moshi.Moshi;

import core.AppComponent;
import core.ContextModule;
import core.ConversionListener;

import util.LogoutHelper;

import java.util.UUID;

import jp.welvovan.karte.services.ConnectionReceiver;

import json.GsonConverter;

import module.BaseModule;

import okhttp3.Request;

import org.threeten.bp.zone.ZoneRulesInitializer;

import preference.PreferenceStore;

import threeten.TimeZoneSetup;
import threeten.ZoneRulesLoader;

public class KarteApplication extends MultiDexApplication {

    public AppComponent appCore;

    public Moshi moshi;

    public boolean initialized = false;

    public static KarteApplication instance;

    /**
     * Returns null until onCreate reaches the assignment of instance.
     */
    public static synchronized KarteApplication getInstance() {
        return instance;
    }

    public Tracker telemetryClient;

    public Request.Builder requestBuilder;

    @Override
    public final void onCreate() {
        super.onCreate();

        ContextModule module = new ContextModule(this);

        appCore = new AppComponent(new BaseModule(), module);

        Configuration.Builder builder = new Configuration.Builder();
        // WorkManager gives its JobScheduler jobs ids only within this range, so any other
        // JobScheduler use in the app needs ids outside it.
        builder.setJobSchedulerJobIdRange(500000000, 600000000);
        // initialize throws IllegalStateException if WorkManager has already been initialized in
        // this process.
        WorkManager.initialize(this, builder.build());

        // jsr310-threetenbpの初期設定（このVMで一回だけ行う）
        if (!TimeZoneSetup.initialized.getAndSet(true)) {
            // getAndSet makes this block run at most once per process.
            // The loader has to be installed before the zone rules initialize; setInitializer throws
            // otherwise, or when another initializer got there first.
            ZoneRulesInitializer.setInitializer(new ZoneRulesLoader(this));
        }

        // Set early, before later steps or other components can read through PreferenceStore.
        PreferenceStore.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        PreferenceStore.converter = new GsonConverter(new Gson());

        // Crashlyticsの収集を有効にする
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
        AppsFlyerConversionListener appsFlyerConversionListener = new ConversionListener();

        // init must come before start; the listener receives the install conversion callbacks.
        appsFlyerLib.init(getString(2131820621), appsFlyerConversionListener, this);
        appsFlyerLib.start(this);

        // Set only after the setup above, so code running during those steps would still get null
        // from getInstance().
        instance = this;

        // Google Tagmanagerの設定
        // Configuration is read from the gtm_default_tracker XML resource.
        Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.gtm_default_tracker);
        telemetryClient = tracker;


        // アイコンフォントの登録
        // Icon sets are keyed by font file name, and registering the same one again replaces the
        // earlier set.
        TypefaceProvider.registerCustomIconSet(new FontAwesome());
        TypefaceProvider.registerCustomIconSet(new Typicon());

        // uuidが未保存なら生成して保存する
        synchronized (LogoutHelper.class) {
            // Checking and writing under the same lock stops two writers from each storing a
            // different UUID; once saved, the value is never replaced here.
            if (getSharedPreferences("PREF_UUID", MODE_PRIVATE).getString("uuid", null) == null) {
                // commit() writes to disk before returning, so the UUID is stored before the lock
                // is released.
                getSharedPreferences("PREF_UUID", MODE_PRIVATE).edit().putString("uuid", UUID.randomUUID().toString()).commit();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The overload with a flags argument exists from Android 13; older versions take the
            // two-argument call below. The receiver is registered on the application context, so
            // it stays for the life of the process.
            registerReceiver(new ConnectionReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), RECEIVER_EXPORTED);
        } else {
            registerReceiver(new ConnectionReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        String channelId = getString(R.string.default_notification_channel_id);
        String channelDescription = getString(R.string.default_notification_channel_description);
        NotificationManager notificationManager = (NotificationManager) KarteApplication.this.getSystemService(Context.NOTIFICATION_SERVICE);
        // The string from channelDescription becomes the channel's user-visible name. This runs on
        // every start, but the importance, light and lock-screen settings take effect only when
        // the channel is first created.
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelDescription,
            NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setLightColor(Color.GREEN);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(notificationChannel);

        EmojiCompat.init(new BundledEmojiCompatConfig(this));

        // The Kotlin adapter factory lets Moshi map Kotlin classes by reflection; moshi stays null
        // until this last step.
        moshi = new Moshi.Builder()
            .add(new KotlinJsonAdapterFactory())
            .build();
    }

    @Override
    public final void onTerminate() {
        // Android calls this only in emulated processes, never on production devices.
        super.onTerminate();
    }
}
