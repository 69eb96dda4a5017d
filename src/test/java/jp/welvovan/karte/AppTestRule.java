package jp.welvovan.karte;

import androidx.work.impl.WorkManagerImpl;

import jp.welvovan.karte.db.DatabaseHelper;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;

/**
 * Robolectric keeps the app's classes, and so their process-wide instances, from one test to the next, while each
 * test starts a new KarteApplication: this clears WorkManager's instance (which KarteApplication initialises again)
 * and the DatabaseHelper kept on the last test's context after each test.
 */
public class AppTestRule extends ExternalResource {
    @Override
    protected void after() {
        clearWorkManager();
        try {
            Field helper = DatabaseHelper.class.getDeclaredField("sInstance");
            helper.setAccessible(true);
            helper.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void clearWorkManager() {
        try {
            WorkManagerImpl.setDelegate(null);
            Field field = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
