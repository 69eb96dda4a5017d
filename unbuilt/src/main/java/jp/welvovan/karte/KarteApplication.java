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

import androidx.emoji.text.EmojiCompat;
import androidx.multidex.MultiDexApplication;
import androidx.work.Configuration;

import analytics.AnalyticsBase;
import analytics.AnalyticsManager;
import analytics.Tracker;

import bootstrap.IconRegistry;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.beardedhen.androidbootstrap.font.FontAwesome;
import com.beardedhen.androidbootstrap.font.Typicon;
import com.google.android.gms.internal.gtm.zzbx;
import com.google.android.gms.internal.gtm.zzfs;
import com.google.android.gms.internal.gtm.zzft;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;
import com.google.firebase.crashlytics.internal.common.DataCollectionArbiter;
import com.google.gson.Gson;
import com.squareup.moshi.KotlinJsonAdapterFactory;
import com.squareup.moshi.Moshi;

import core.AppComponent;
import core.ContextModule;
import core.ConversionListener;

import crash.AnalyticsTracker;

import emoji.BundledEmojiConfig;

import helper.LogoutHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import jp.welvovan.karte.services.ConnectionReceiver;

import json.GsonConverter;

import module.BaseModule;

import okhttp3.Request;

import org.threeten.bp.zone.ZoneRulesInitializer;

import preference.PreferenceStore;

import threeten.TimeZoneSetup;
import threeten.ZoneRulesLoader;

import work.WorkSetup;

/**
 * Sets up dependencies, background work, time zone rules, preferences, crash reporting, analytics,
 * icon fonts, device id, connectivity, notifications, emoji and JSON once per process.
 */
public class KarteApplication extends MultiDexApplication {

    public AppComponent appCore;

    public Moshi moshi;

    public boolean initialized = false;

    public static KarteApplication instance;

    /**
     * Returns null until onCreate has reached the assignment to instance.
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
        builder.a = 500000000;
        builder.b = 600000000;
        WorkSetup.initialize(this, new Configuration(builder));

        // jsr310-threetenbpの初期設定（このVMで一回だけ行う）
        if (!TimeZoneSetup.initialized.getAndSet(true)) {
            // getAndSet makes this block run at most once per process.
            ZoneRulesLoader loader = new ZoneRulesLoader(this);
            // The loader has to be installed before the zone rules initialize; after that point
            // startup fails here instead.
            if (ZoneRulesInitializer.a.get()) {
                throw new IllegalStateException("Already initialized");
            }
            AtomicReference<ZoneRulesInitializer> initializerRef = ZoneRulesInitializer.b;
            boolean set;
            while (true) {
                // Installs the loader only if no initializer is present yet. If another one got
                // there first, set stays false and startup throws.
                if (initializerRef.compareAndSet(null, loader)) {
                    set = true;
                    break;
                }
                if (initializerRef.get() != null) {
                    set = false;
                    break;
                }
            }
            if (!set) {
                throw new IllegalStateException("Initializer was already set, possibly with a default during initialization");
            }
        }

        PreferenceStore.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        PreferenceStore.converter = new GsonConverter(new Gson());

        // Crashlyticsの収集を有効にする
        CrashlyticsCore crashlyticsCore = AnalyticsTracker.getInstance().core;
        // Always TRUE here, so the override flag is cleared and the enabled state is stored as
        // true in shared preferences.
        Boolean collectionEnabled = Boolean.TRUE;
        DataCollectionArbiter arbiter = crashlyticsCore.b;
        synchronized (arbiter) {
            if (collectionEnabled != null) {
                arbiter.f = false;
            }
            Boolean resolvedEnabled;
            if (collectionEnabled != null) {
                resolvedEnabled = collectionEnabled;
            } else {
                FirebaseApp firebaseApp = arbiter.b;
                firebaseApp.b();
                resolvedEnabled = arbiter.a(firebaseApp.a);
            }
            arbiter.g = resolvedEnabled;
            SharedPreferences.Editor editor = arbiter.a.edit();
            if (collectionEnabled != null) {
                editor.putBoolean("firebase_crashlytics_collection_enabled", true);
            } else {
                editor.remove("firebase_crashlytics_collection_enabled");
            }
            editor.apply();
            // While collection is enabled, the pending task completes only once, guarded by e. If
            // it is disabled after being enabled, a new uncompleted task replaces it.
            synchronized (arbiter.c) {
                if (arbiter.b()) {
                    if (!arbiter.e) {
                        arbiter.d.d(null);
                        arbiter.e = true;
                    }
                } else if (arbiter.e) {
                    arbiter.d = new TaskCompletionSource<>();
                    arbiter.e = false;
                }
            }
        }

        AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
        AppsFlyerConversionListener appsFlyerConversionListener = new ConversionListener();

        appsFlyerLib.init(getString(2131820621), appsFlyerConversionListener, this);
        appsFlyerLib.start(this);

        // instance is assigned only here, after AppsFlyer has started, so any getInstance() call
        // earlier in onCreate gets null.
        instance = this;

        // Google Tagmanagerの設定
        ArrayList pendingCalls = AnalyticsBase.pendingCalls;
        AnalyticsManager analyticsManager = zzbx.zzg(this).zzc();
        Tracker tracker;
        synchronized (analyticsManager) {
            tracker = new Tracker(analyticsManager.analyticsCore);
            // Configuration is read from the gtm_default_tracker XML resource. When it parses to
            // null, only initialize() runs.
            zzft zzftVar = (zzft) new zzfs(analyticsManager.analyticsCore).zza(R.xml.gtm_default_tracker);
            if (zzftVar != null) {
                tracker.applyConfiguration(zzftVar);
            }
            tracker.initialize();
        }
        telemetryClient = tracker;


        // アイコンフォントの登録
        HashMap typefaces = IconRegistry.typefaces;
        FontAwesome fontAwesome = new FontAwesome();
        Typicon typicon = new Typicon();
        HashMap iconSets = IconRegistry.iconSets;
        // Icon sets are keyed by font file name, and putting the same key again replaces the
        // earlier set.
        iconSets.put("fontawesome-webfont-v450.ttf", fontAwesome);
        iconSets.put("typicons-v207.ttf", typicon);

        // uuidが未保存なら生成して保存する
        synchronized (LogoutHelper.class) {
            // Holding the LogoutHelper class lock makes the check and the write one step among
            // callers using that lock. An existing uuid is never overwritten. commit() writes
            // synchronously, so the id exists before startup continues.
            if (getSharedPreferences("PREF_UUID", MODE_PRIVATE).getString("uuid", null) == null) {
                getSharedPreferences("PREF_UUID", MODE_PRIVATE).edit().putString("uuid", UUID.randomUUID().toString()).commit();
            }
        }

        // The overload taking an export flag is used from API 33 (TIRAMISU); older versions use
        // the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(new ConnectionReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), RECEIVER_EXPORTED);
        } else {
            registerReceiver(new ConnectionReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        String channelId = getString(R.string.default_notification_channel_id);
        String channelDescription = getString(R.string.default_notification_channel_description);
        NotificationManager notificationManager = (NotificationManager) KarteApplication.this.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelDescription,
            NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setLightColor(Color.GREEN);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        // Creating a channel whose id already exists does not add a second one, so repeating this
        // on every launch keeps a single channel.
        notificationManager.createNotificationChannel(notificationChannel);

        EmojiCompat.d(new BundledEmojiConfig(this));

        // KotlinJsonAdapterFactory lets this Moshi instance serialize Kotlin classes through
        // reflection.
        moshi = new Moshi.Builder()
            .add(new KotlinJsonAdapterFactory())
            .build();
    }

    @Override
    public final void onTerminate() {
        super.onTerminate();
    }
}
