/*
 * Downloads step counts and walking times for one day or a whole month and stores each entry
 * through updateDb, which writes to the tb_motion table via DatabaseHelper. checkMotion and
 * checkMotionAll each build a CallBack and start an HttpRequestTask GET on THREAD_POOL_EXECUTOR.
 * The parsing, database writes and LocalBroadcastManager notice all happen later, in onResult. A
 * day is announced with RECEIVE_DATA and RECORD_DATE, and a month with RECEIVE_MONTH_DATA and
 * RECORD_MONTH. A non-200 code shows a server-error toast, and a JSONException is only logged.
 */
package jp.welvovan.karte.other;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.welvovan.karte.db.DatabaseHelper;
import jp.welvovan.karte.network.CallBack;
import jp.welvovan.karte.network.HttpRequestTask;
import jp.welvovan.karte.utils.BuildUtils;
import jp.welvovan.karte.utils.DateFormatUtils;
import jp.welvovan.karte.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 運動量データをすべて取得
 */
public class ReceiveMotionData {

    public static final String RECORD_DATE = "record_date";
    public static final String RECORD_MONTH = "record_month";
    /**
     * These action strings equal those in ReceiveGlucoseData, so a receiver cannot tell motion
     * broadcasts from glucose broadcasts by action or extra key alone.
     */
    public static final String RECEIVE_DATA = "receive_data";
    public static final String RECEIVE_MONTH_DATA = "receive_month_data";

    public static void checkMotion(final Context context, final DatabaseHelper dh,
                                   final int userId, final String token, final String calDay) {
        final Context c = context;

        final CallBack callback = new CallBack() {
            @Override
            public void onProgress() {

            }

            @Override
            public void onResult(int resultCode, String result) {
                try {
                    if (resultCode == 200) {
                        // A body of two characters or fewer, such as "{}", ends the callback
                        // silently.
                        if (result != null && result.length() > 2) {
                            JSONObject jsonObj = new JSONObject(result);
                            // getJSONObject throws JSONException when record_data is missing or
                            // null. That case ends in the catch below with nothing written and no
                            // broadcast.
                            final JSONObject objRecordData = jsonObj.getJSONObject("record_data");
                            if (objRecordData != null) {
                                // A null walkings list skips both the writes and the broadcast, so
                                // listeners hear nothing for that day.
                                if (!objRecordData.isNull("walkings")) {
                                    JSONArray jAry = objRecordData.getJSONArray("walkings");
                                    // The date comes from the response's record_date. It is read
                                    // once before the loop and used for every entry and for the
                                    // broadcast.
                                    final String date = jsonObj.getString("record_date");
                                    for (int i = 0; i < jAry.length(); i++) {
                                        final JSONObject objMotion = jAry.getJSONObject(i);
                                        final String motionClass = objMotion.getString("walking_class");
                                        // step_count and walking_time are each optional: a null
                                        // value is passed to updateDb as null, and the entry
                                        // itself is still written.
                                        Integer step = null;
                                        if (!objMotion.isNull("step_count")) {
                                            step = objMotion.getInt("step_count");
                                        }
                                        Integer time = null;
                                        if (!objMotion.isNull("walking_time")) {
                                            time = objMotion.getInt("walking_time");
                                        }
                                        updateDb(dh, userId, date, motionClass, step, time);
                                    }
                                    // Intent で受信を通知
                                    Intent intent = new Intent(RECEIVE_DATA);
                                    intent.putExtra(RECORD_DATE, date);
                                    LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(c);
                                    mgr.sendBroadcast(intent);
                                }
                            }
                        }
                    } else {
                        // エラーメッセージ
                        ToastUtils.serverErrorToast(c, resultCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {

            }

            public void onComplete() {
            }
        };

        // 運動量データ取得API
        try {
            // calDay is appended as the final path segment of the single-day fetch, and token
            // follows it directly.
            final String url = BuildUtils.getDomain(context) + "/api/v1/patient/activities/" + calDay + token;
            final HttpRequestTask asyncTask = new HttpRequestTask(context, callback, null, "GET");
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * その月の記録を全取得
     */
    public static void checkMotionAll(final Context context, final DatabaseHelper dh,
                                      final int userId, final String token, final String calDay) {
        final Context c = context;
        // As in the blood-sugar month search, calDay is a year-month prefix, and the range runs
        // from day 01 to lastDay. For a 31-day month, date2 ends in -31.
        final int lastDay = DateFormatUtils.getLastDayOfMonth(calDay);

        final CallBack callback = new CallBack() {
            @Override
            public void onProgress() {

            }

            @Override
            public void onResult(int resultCode, String result) {
                try {
                    if (resultCode == 200) {
                        if (result != null && result.length() > 2) {
                            JSONArray jAryAll = new JSONArray(result);
                            for (int i = 0; i < jAryAll.length(); i++) {
                                JSONObject jsonObj = jAryAll.getJSONObject(i);
                                // optJSONObject returns null when "record_data" is missing or
                                // null, so only that day is skipped and the remaining days are
                                // still processed.
                                final JSONObject objRecordData = jsonObj.optJSONObject("record_data");
                                if (objRecordData != null) {
                                    if (!objRecordData.isNull("walkings")) {
                                        JSONArray jAry = objRecordData.getJSONArray("walkings");
                                        final String date = jsonObj.getString("record_date");
                                        for (int j = 0; j < jAry.length(); j++) {
                                            JSONObject objMotion = jAry.getJSONObject(j);
                                            final String motionClass = objMotion.getString("walking_class");
                                            Integer stepInt = null;
                                            if (!objMotion.isNull("step_count")) {
                                                stepInt = objMotion.getInt("step_count");
                                            }
                                            Integer minutesInt = null;
                                            if (!objMotion.isNull("walking_time")) {
                                                minutesInt = objMotion.getInt("walking_time");
                                            }
                                            // Each walking entry gets its own existence check and
                                            // write, so a day with two entries makes two separate
                                            // database round trips.
                                            updateDb(dh, userId, date, motionClass, stepInt, minutesInt);
                                        }
                                    }
                                }
                            }

                            // Intent で1カ月分の受信を通知
                            Intent intent = new Intent(RECEIVE_MONTH_DATA);
                            intent.putExtra(RECORD_MONTH, calDay);
                            LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(c);
                            mgr.sendBroadcast(intent);
                        }
                    } else {
                        // エラーメッセージ
                        ToastUtils.serverErrorToast(c, resultCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {

            }

            public void onComplete() {
            }
        };

        // 運動量データ取得API
        try {
            final String url = BuildUtils.getDomain(context) + "/api/v1/patient/activities/search?date1="
                    + calDay + "-01&date2=" + calDay + "-" + lastDay + token;
            final HttpRequestTask asyncTask = new HttpRequestTask(context, callback, null, "GET");
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Writes one walking entry for a user and date. Only classes "0" and "M" are stored, and any
     * other class is dropped without a write. Both branches run the same steps: update when
     * isExistByDay finds a tb_motion row for that user and date, otherwise insert. The existence
     * test is keyed on user, table and date only. Once any class has a row for a day, later
     * entries for that day, of either class, therefore go through updateMotionByType.
     */
    public static void updateDb(DatabaseHelper mDb, int mUserId, String date, String motionClass,
                                Integer stepInt, Integer minutesInt) {
        if (motionClass.equals("0")) {
            if (mDb.isExistByDay(mUserId, "tb_motion", date)) {
                mDb.updateMotionByType(mUserId, date, motionClass, stepInt, minutesInt);
            } else {
                mDb.insertMotionByType(mUserId, date, motionClass, stepInt, minutesInt);
            }
        } else if (motionClass.equals("M")) {
            if (mDb.isExistByDay(mUserId, "tb_motion", date)) {
                mDb.updateMotionByType(mUserId, date, motionClass, stepInt, minutesInt);
            } else {
                mDb.insertMotionByType(mUserId, date, motionClass, stepInt, minutesInt);
            }
        }
    }

}
