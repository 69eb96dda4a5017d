/*
 * Checks that readings queued in the local sync table while offline are uploaded by
 * ConnectionReceiver once a connectivity broadcast says the network is back. The first test queues
 * one well-formed blood-pressure batch and one the server refuses. It then expects only the
 * refused batch left, and the accepted reading searchable on the stub server. The second test
 * starts an upload by hand and fires the broadcast while that upload runs, expecting each batch on
 * the server once. Both tests poll the queue through waitForQueue, which idles the main looper so
 * posted callbacks can run.
 */
package jp.welvovan.karte.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.List;
import java.util.Map;

import jp.welvovan.karte.AppTestRule;
import jp.welvovan.karte.db.DatabaseHelper;
import jp.welvovan.karte.otherdb.UpdateBloodPressure;
import jp.welvovan.karte.utils.JsonUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Records captured offline wait in tb_sync and go up when ConnectionReceiver hears of connectivity. */
@RunWith(RobolectricTestRunner.class)
public class OfflineSyncTest {
    @Rule
    public final AppTestRule appTestRule = new AppTestRule();

    private StubServer server;

    @Before
    public void startServer() {
        // Port 443 so the app's HTTPS calls land on the stub.
        server = StubServer.start(443);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aQueuedBloodPressureIsSentWhenTheNetworkComesBackAndARefusedOneStays() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server.addUser("sync@example.com", "Passw0rd", true);
        String token = server.login("sync@example.com");
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        db.saveAccount(42, 170f, 60f, token, 3600, "refresh", "sync@example.com", "山田", "花子", "1980-01-02", 2,
                null, null, true, true);

        // Captured while offline: one reading as the app queues it, and one the server refuses (no record date).
        JSONArray readings = new JSONArray().put(UpdateBloodPressure.getJsonObject("1", 1, "07:30", 128, 84, 70));
        // Built with the app's own JSON helpers so the queued body has the same shape as one the
        // app stores itself.
        db.insertSync(42, "tb_blood_pressure", JsonUtils.getBloodPressureJsonObject("2026-12-14", readings, null, null).toString());
        // Lacks record_date, which the test relies on the server refusing, so this batch must stay
        // in the queue.
        JSONObject refused = new JSONObject().put("record_data", new JSONObject().put("blood_pressures", readings));
        db.insertSync(42, "tb_blood_pressure", refused.toString());
        // Both rows are unsent before the broadcast, so any later drop in the count comes from the
        // receiver.
        assertEquals(2, db.getUnsentRecordMap(42).size());

        // The system tells the registered receiver that the network is back.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        // Waits until exactly one row, the refused batch, is left.
        Map<Integer, List<String>> left = waitForQueue(db, 1);

        assertEquals(1, left.size());
        // Index 1 of the remaining row's list holds the stored JSON body, which must still be the
        // refused batch unchanged.
        assertEquals(refused.toString(), left.values().iterator().next().get(1));
        // Queries the stub server directly for that day with the test's token, to confirm the
        // systolic value 128 arrived.
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url("https://api.example/api/v2/patient/vitals/blood_pressures/search?date1=2026-12-14&date2=2026-12-14&access_token=" + token)
                .build()).execute()) {
            String body = response.body().string();
            assertEquals(200, response.code());
            assertTrue(body, body.contains("\"blood_pressure_systolic\":128"));
        }
    }

    @Test
    public void aBatchStillSendingIsNotSentAgainWhenTheNetworkComesBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server.addUser("sync@example.com", "Passw0rd", true);
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        db.saveAccount(42, 170f, 60f, server.login("sync@example.com"), 3600, "refresh", "sync@example.com", "山田", "花子",
                "1980-01-02", 2, null, null, true, true);
        for (String date : new String[] {"2026-12-13", "2026-12-14"}) {
            JSONArray readings = new JSONArray().put(UpdateBloodPressure.getJsonObject("1", 1, "07:30", 128, 84, 70));
            db.insertSync(42, "tb_blood_pressure", JsonUtils.getBloodPressureJsonObject(date, readings, null, null).toString());
        }

        // A new reading starts sending the queue, as the app does; the network comes back while it is still sending.
        new ConnectionReceiver().onReceive(context, new Intent().putExtra("MESSAGE", "BLOOD_PRESSURE"));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        assertEquals(0, waitForQueue(db, 0).size());
        // The pause and a final idle let any duplicate send finish. A count of 2 then rules out a
        // second upload, which an empty queue alone would not show.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, server.records("sync@example.com", "blood_pressures").size());
    }

    private static Map<Integer, List<String>> waitForQueue(DatabaseHelper db, int size) throws InterruptedException {
        Map<Integer, List<String>> left = db.getUnsentRecordMap(42);
        // Polls at most 100 times with 100 ms sleeps, about ten seconds. The last map is returned
        // even if its size never matched, so the caller's assertion reports the real contents.
        for (int i = 0; i < 100 && left.size() != size; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            left = db.getUnsentRecordMap(42);
        }
        return left;
    }
}
