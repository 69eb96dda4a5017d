/*
 * Downloads blood-sugar readings for either one day or a whole month, stores them through
 * UpdateGlucose and then announces their arrival with a LocalBroadcastManager Intent. Both methods
 * follow the same order: build a CallBack, start an HttpRequestTask GET on THREAD_POOL_EXECUTOR,
 * and let onResult parse the response, write to DatabaseHelper and broadcast. A single day is
 * reported with action RECEIVE_DATA and extra RECORD_DATE, and a month with RECEIVE_MONTH_DATA and
 * RECORD_MONTH. A non-200 code shows a server-error toast instead, and parse failures are only
 * logged, so no broadcast goes out.
 */
package jp.welvovan.karte.other;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.welvovan.karte.db.DatabaseHelper;
import jp.welvovan.karte.network.CallBack;
import jp.welvovan.karte.network.HttpRequestTask;
import jp.welvovan.karte.otherdb.UpdateGlucose;
import jp.welvovan.karte.utils.BuildUtils;
import jp.welvovan.karte.utils.DateFormatUtils;
import jp.welvovan.karte.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血糖データをすべて取得
 */
public class ReceiveGlucoseData {

    /**
     * These strings are the same as in ReceiveMotionData, and RECEIVE_DATA also matches
     * ReceiveFoodData. A receiver registered for one of these actions therefore also gets the
     * other classes' broadcasts.
     */
    public static final String RECORD_DATE = "record_date";
    public static final String RECORD_MONTH = "record_month";
    public static final String RECEIVE_DATA = "receive_data";
    public static final String RECEIVE_MONTH_DATA = "receive_month_data";

    /**
     * その日の記録を取得
     */
    public static void checkGlucose(final Context context, final DatabaseHelper dh,
                                    final int userId, final String token, final String calDay) {
        final Context c = context;

        final CallBack callback = new CallBack() {
            @Override
            public void onProgress() {

            }

            @Override
            public void onResult(int resultCode, String result) {
                // A body of two characters or fewer, such as "{}", is skipped silently: no write,
                // no broadcast and no toast.
                if (resultCode == 200) {
                    if (result != null && result.length() > 2) {
                        try {
                            JSONObject jsonObj = new JSONObject(result);
                            // The date broadcast below is whatever updateGlucose returns for the
                            // parsed object, not calDay.
                            String date = UpdateGlucose.updateGlucose(dh, userId, jsonObj);
                            // Intent で受信を通知
                            Intent intent = new Intent(RECEIVE_DATA);
                            intent.putExtra(RECORD_DATE, date);
                            LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(c);
                            mgr.sendBroadcast(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // エラーメッセージ
                    ToastUtils.serverErrorToast(c, resultCode);
                }
            }

            @Override
            public void onCancel() {

            }

            public void onComplete() {
            }
        };

        try {
            final String url = BuildUtils.getDomain(context) + "/api/v1/patient/vitals/blood_sugars/" + calDay + token;
            final HttpRequestTask asyncTask = new HttpRequestTask(context, callback, null, "GET");
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

    }

    /**
     * 1カ月分の記録
     */
    public static void checkGlucoseAll(final Context context, final DatabaseHelper dh,
                                       final int userId, final String token, final String calDay) {
        final Context c = context;
        // calDay is used as a year-month prefix: "-01", and then "-" plus lastDay, are appended to
        // it to build the search range. For a month whose last day is 30, the range is
        // date1=<calDay>-01 and date2=<calDay>-30.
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
                            // The month response is a JSON array with one element per day, and
                            // each element carries record_date and record_data.blood_sugars.
                            JSONArray jAryAll = new JSONArray(result);
                            for (int i = 0; i < jAryAll.length(); i++) {
                                JSONObject jsonObj = jAryAll.getJSONObject(i);
                                // optJSONObject returns null when "record_data" is missing or
                                // null, so only that day is skipped and the remaining days are
                                // still processed.
                                final JSONObject objRecordData = jsonObj.optJSONObject("record_data");
                                if (objRecordData != null) {
                                    if (!objRecordData.isNull("blood_sugars")) {
                                        JSONArray jAry = objRecordData.getJSONArray("blood_sugars");
                                        for (int j = 0; j < jAry.length(); j++) {
                                            JSONObject objBlood = jAry.getJSONObject(j);
                                            final String sugarClass = objBlood.getString("blood_sugar_class");
                                            // A null blood_sugar is passed on as null rather than
                                            // skipped, so the reading's class is still written for
                                            // that day.
                                            Integer sugarInt = null;
                                            if (!objBlood.isNull("blood_sugar")) {
                                                sugarInt = objBlood.getInt("blood_sugar");
                                            }
                                            final String date = jsonObj.getString("record_date");
                                            UpdateGlucose.updateDb(dh, userId, date, sugarClass, sugarInt);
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

        // 血糖データ取得API
        try {
            final String url = BuildUtils.getDomain(context) + "/api/v1/patient/vitals/blood_sugars/search?date1=" +
                    calDay + "-01&date2=" + calDay + "-" + lastDay + token;
            final HttpRequestTask asyncTask = new HttpRequestTask(context, callback, null, "GET");
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }


}
