package jp.welvovan.karte;

import android.app.NotificationManager;
import android.content.Context;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

/**
 * The README's start command: starts the app in Robolectric from its manifest and prints what it reached.
 * Left out of the test run (surefire excludes it); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        KarteApplication app = (KarteApplication) RuntimeEnvironment.getApplication();
        Configuration work = WorkManagerImpl.getInstance(app).getConfiguration();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        System.out.println("application: " + app.getClass().getName() + " (" + app.getString(R.string.app_name) + ")");
        System.out.println("object graph: " + app.appCore.getClass().getName());
        System.out.println("WorkManager job ids: " + work.getMinJobSchedulerId() + ".." + work.getMaxJobSchedulerId());
        System.out.println("time zone: Asia/Tokyo now " + ZonedDateTime.now(ZoneId.of("Asia/Tokyo")));
        System.out.println("uuid: " + app.getSharedPreferences("PREF_UUID", Context.MODE_PRIVATE).getString("uuid", null));
        System.out.println("notification channels: " + notifications.getNotificationChannels());
    }
}
