/*
 * Fetches weight records from the server for one day or one month, stores them through
 * UpdateWeight.updateDb, and then sends a local broadcast. Each method builds a GET URL on the v1
 * weights endpoint, runs it in an HttpRequestTask on the thread-pool executor, and handles the
 * reply in the CallBack's onResult. A 200 response whose body is longer than two characters is
 * parsed and stored, other codes raise a server-error toast, and a JSONException is only printed.
 */
package jp.welvovan.karte.other;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.welvovan.karte.db.DatabaseHelper;
import jp.welvovan.karte.network.CallBack;
import jp.welvovan.karte.network.HttpRequestTask;
import jp.welvovan.karte.otherdb.UpdateWeight;
import jp.welvovan.karte.utils.BuildUtils;
import jp.welvovan.karte.utils.DateFormatUtils;
import jp.welvovan.karte.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveWeightData {

	/**
	 * These values equal those in ReceivePressureData, so receivers cannot tell weight broadcasts
	 * from pressure broadcasts by action alone.
	 */
	public static final String RECEIVE_DATA = "receive_data";
	public static final String RECORD_DATE = "record_date";
	public static final String RECEIVE_MONTH_DATA = "receive_month_data";
	public static final String RECORD_MONTH = "record_month";

	/**
	 * サーバから1日分の体重データを受信
	 * @param context
	 * @param dh
	 * @param userId
	 * @param token
	 * @param calDay
	 */
	public static void checkWeight(final Context context, final DatabaseHelper dh, final int userId, final String token, final String calDay) {

		CallBack callback = new CallBack() {

			public void onProgress() { }
			public void onResult(int responseCode, String response) {
				try {
					switch(responseCode) {
					case 200:
						if (response != null && response.length() > 2) {
							JSONObject jsonObj = new JSONObject(response);
							// The broadcast carries the date returned by UpdateWeight.updateDb,
							// not calDay.
							String date = UpdateWeight.updateDb(dh, userId, jsonObj);
							Intent intent = new Intent(RECEIVE_DATA);
							intent.putExtra(RECORD_DATE, date);
							LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(context);
							mgr.sendBroadcast((intent));
						}
						break;
					default:
						ToastUtils.serverErrorToast(context, responseCode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			public void onCancel() { }
			public void onComplete() { }
		};

		String url;
		try {
			// The day endpoint, with calDay and token appended verbatim.
			url = BuildUtils.getDomain(context) + "/api/v1/patient/vitals/weights/" + calDay + token;
			HttpRequestTask asyncTask = new HttpRequestTask(context, callback, null, "GET");
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		}
		catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	/**
	 * 指定月の体重データを受信
	 * @param context
	 * @param dh
	 * @param userId
	 * @param token
	 * @param calDay
	 */
	public static void checkWeightAll(final Context context, final DatabaseHelper dh, final int userId, final String token, final String calDay) {

		// The month's last day closes the search range in the URL below.
		int lastDayOfMonth = DateFormatUtils.getLastDayOfMonth(calDay);

		CallBack callback = new CallBack() {

			public void onProgress() { }
			public void onResult(int responseCode, String response) {
				try {
					switch(responseCode) {
					case 200:
						if(response != null && response.length() > 2) {
							JSONArray jAryAll = new JSONArray(response);
							for (int num = 0; num < jAryAll.length(); num++) {
								JSONObject jsonObj = jAryAll.getJSONObject(num);
								// Each day object is stored separately. A JSONException on one
								// ends the loop, keeping the earlier days and skipping the
								// broadcast.
								UpdateWeight.updateDb(dh, userId, jsonObj);
							}
							// Sent once for the whole month with the requested calDay, whatever
							// dates the response contained.
							Intent intent = new Intent(RECEIVE_MONTH_DATA);
							intent.putExtra(RECORD_MONTH, calDay);
							LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(context);
							mgr.sendBroadcast(intent);
						}
						break;
					default:
						ToastUtils.serverErrorToast(context, responseCode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			public void onCancel() { }
			public void onComplete() { }
		};

		String url;
		try {
			// For a 31-day month this yields date1=<calDay>-01&date2=<calDay>-31, followed
			// directly by token.
			url = BuildUtils.getDomain(context) + "/api/v1/patient/vitals/weights/search?date1=" + calDay + "-01&date2=" + calDay + "-" + lastDayOfMonth +token;
			HttpRequestTask asyncTask = new HttpRequestTask(context, callback, null, "GET");
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		}
		catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}
}
