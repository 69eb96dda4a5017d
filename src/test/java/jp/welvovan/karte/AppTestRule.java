/*
 * A JUnit rule that the test classes declare: before runs ahead of every test, and after runs once
 * the test ends, pass or fail. clearWorkManager is public so that a test can also reset
 * WorkManager midway before starting the app again.
 */
package jp.welvovan.karte;

import androidx.work.impl.WorkManagerImpl;

import jp.welvovan.karte.db.DatabaseHelper;
import jp.welvovan.karte.services.ConnectionReceiver;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;

/**
 * Robolectric keeps the app's classes, and so their process-wide instances, from one test to the next, while each
 * test starts a new KarteApplication: this clears WorkManager's instance (which KarteApplication initialises again),
 * the DatabaseHelper kept on the last test's context and the sync batches a test left waiting after each test. Before each test it lets Retrofit run
 * enqueued callbacks on the main thread, as it does on a device (Retrofit picks its platform from java.vm.name, which
 * is "Dalvik" on a device only).
 */
public class AppTestRule extends ExternalResource {
    @Override
    protected void before() {
        String vm = System.getProperty("java.vm.name");
        // The property is changed only around the class load and restored in finally, so other
        // code still sees the real VM name.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Passing true runs Platform's static initialisers now, while the VM name reads
            // "Dalvik". A Platform already loaded in this class loader keeps its earlier choice.
            Class.forName("retrofit2.Platform", true, AppTestRule.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    @Override
    protected void after() {
        clearWorkManager();
        ConnectionReceiver.pendingBatches.clear();
        try {
            // Nulling the private static sInstance drops the helper tied to the finished test's
            // context.
            Field helper = DatabaseHelper.class.getDeclaredField("sInstance");
            helper.setAccessible(true);
            helper.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void clearWorkManager() {
        try {
            // setDelegate(null) drops any instance a test put in front of the default.
            // sDefaultInstance is then nulled by reflection, so WorkManager's next initialisation
            // is not refused as a second one.
            WorkManagerImpl.setDelegate(null);
            Field field = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
