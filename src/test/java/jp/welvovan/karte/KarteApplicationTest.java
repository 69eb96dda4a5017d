/*
 * Checks the app's start-up under Robolectric, which creates KarteApplication from the manifest
 * before the test runs. It covers the singleton and its core objects, the stored device uuid, the
 * default notification channel, WorkManager's job id range and the time-zone rules. It then runs
 * onCreate a second time to show that a restart keeps the uuid and adds no channel.
 */
package jp.welvovan.karte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

@RunWith(RobolectricTestRunner.class)
public class KarteApplicationTest {
    @Rule
    public final AppTestRule appTestRule = new AppTestRule();

    @Test
    public void startsFromTheManifestAndSetsUpOnce() {
        KarteApplication app = (KarteApplication) RuntimeEnvironment.getApplication();
        assertSame(app, KarteApplication.getInstance());
        assertNotNull(app.appCore);
        assertNotNull(app.telemetryClient);
        assertNotNull(app.moshi);

        // Read straight from the PREF_UUID file under the key "uuid", where start-up stores it.
        String uuid = app.getSharedPreferences("PREF_UUID", Context.MODE_PRIVATE).getString("uuid", null);
        assertNotNull(uuid);

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        NotificationChannel channel = manager.getNotificationChannel(app.getString(R.string.default_notification_channel_id));
        assertNotNull(channel);
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());

        Configuration configuration = WorkManagerImpl.getInstance(app).getConfiguration();
        // The app's WorkManager configuration is expected to keep JobScheduler ids between
        // 500000000 and 600000000.
        assertEquals(500000000, configuration.getMinJobSchedulerId());
        assertEquals(600000000, configuration.getMaxJobSchedulerId());

        // The zone rules come from the app's own loader.
        assertEquals(9, ZonedDateTime.of(2024, 1, 1, 0, 0, 0, 0, ZoneId.of("Asia/Tokyo")).getOffset().getTotalSeconds() / 3600);

        // The next start keeps the stored uuid and the single channel.
        AppTestRule.clearWorkManager();
        // onCreate is called directly as a second start. WorkManager was reset just before,
        // because initialising it twice would throw.
        app.onCreate();
        assertEquals(uuid, app.getSharedPreferences("PREF_UUID", Context.MODE_PRIVATE).getString("uuid", null));
        assertEquals(1, manager.getNotificationChannels().size());
    }
}
