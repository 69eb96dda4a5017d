/*
 * A service whose first creation in a process starts a timer. Every ten minutes the timer requests
 * the past day of step, distance, calorie and activity-segment history, but only when a stored
 * flag is on and the static googleApiClient has been set. The flag is stored in the
 * SharedPreferences file "GoogleFitStatus" under the key "status", and the two static helpers
 * write and read it. The timer, the messenger and the API client are static, so they are shared by
 * every instance in the process.
 */
package jp.welvovan.karte.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class GoogleFitServer extends Service {

    private static Messenger messenger_ = null;
    private static Timer _timer = null;

    public static GoogleApiClient googleApiClient = null;

    private Handler _handler = new Handler();


    @Override
    public IBinder onBind(Intent intent) {
        // Returns the messenger's binder when one has been set, and null otherwise.
        if( messenger_!=null ){
            return messenger_.getBinder();
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Because _timer is static, a service created again in the same process keeps the timer
        // already running and does not schedule a second one.
        if( _timer==null ){
            // 600秒毎...

            _timer = new Timer();
            // With a delay of 0 and a period of 600000 ms, the first run is immediate and later
            // runs are 10 minutes apart (600000 / 1000 / 60 = 10). The task runs on the Timer's
            // own background thread, so the blocking await below does not hold up the main thread.
            _timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {

                    // The flag defaults to false when it has never been written, so no history is
                    // read until setGogoleFitStatus(context, true) has run.
                    if (getGoogleFitStatus(getApplicationContext())) {

                        if (googleApiClient != null) {

                            // 昨日からのデータを取得する。
                            Calendar cal = Calendar.getInstance();
                            long endTime = cal.getTimeInMillis(); // 現在時刻
                            // This steps back one calendar day. For example, a run at 10:00 reads
                            // from 10:00 on the previous day up to now.
                            cal.add(Calendar.DAY_OF_MONTH, -1);
                            long startTime = cal.getTimeInMillis(); // 昨日時刻

                            DataReadRequest readRequest = new DataReadRequest.Builder()
                                    .read(DataType.TYPE_STEP_COUNT_DELTA)
                                    .read(DataType.TYPE_DISTANCE_DELTA)
                                    .read(DataType.TYPE_CALORIES_EXPENDED)
                                    .read(DataType.TYPE_ACTIVITY_SEGMENT)
                                    .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                                    .build();

                            // Blocks the timer thread for up to 60 seconds while waiting for the
                            // history read, well inside the 600-second period.
                            DataReadResult dataReadResult = Fitness.HistoryApi.readData(googleApiClient, readRequest).await(60, TimeUnit.SECONDS);
                        }

                    }
                }
            }, 0, 600000);
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * Stores the flag that the timer task checks. apply queues the write, and commit then writes
     * it synchronously before returning.
     */
    public static void setGogoleFitStatus(Context context, boolean status) {

        SharedPreferences dataStore = context.getSharedPreferences("GoogleFitStatus",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = dataStore.edit();

        editor.putBoolean("status", status);
        editor.apply();
        editor.commit();
    }

    public static boolean getGoogleFitStatus(Context context) {

        SharedPreferences dataStore = context.getSharedPreferences("GoogleFitStatus",
                Context.MODE_PRIVATE);

        boolean status = dataStore.getBoolean("status", false);
        return status;
    }

    /**
     * Lets a client in the same process that holds this binder reach the service instance
     * directly.
     */
    class GoogleFitServereBinder extends Binder {
        GoogleFitServer getService() {
            return GoogleFitServer.this;
        }
    }

}
