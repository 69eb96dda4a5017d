/*
 * Fetches blood-pressure readings from the server for one day or a whole month, writes each
 * reading into the local tb_blood_pressure table through updateDb, then sends a local broadcast so
 * listeners can refresh. Both fetch methods build a GET URL and pass it to an HttpRequestTask, and
 * all parsing happens in the CallBack's onResult. A 200 response is parsed and stored, any other
 * code shows a server-error toast, and a JSONException stops processing and is only printed.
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

public class ReceivePressureData {

	/**
	 * Action and extra keys for the broadcasts. ReceiveWeightData defines the same string values,
	 * so a receiver registered for these actions also gets its broadcasts.
	 */
	public static final String RECEIVE_DATA = "receive_data";
	public static final String RECORD_DATE = "record_date";
	public static final String RECEIVE_MONTH_DATA = "receive_month_data";
	public static final String RECORD_MONTH = "record_month";

	/**
	 * サーバから血圧データを受信
	 * @param context
	 * @param dh
	 * @param userId
	 * @param token
	 * @param calDay
	 */
	public static void checkBlood(final Context context, final DatabaseHelper dh, final int userId, final String token, final String calDay){
		CallBack callback = new CallBack() {
			public void onProgress() { }
			public void onResult(int responseCode, String response) {
				try {
					switch(responseCode) {
					case 200:
						// A body of two characters or fewer, such as an empty object, is skipped:
						// nothing is stored and no broadcast is sent.
						if(response != null && response.length() > 2) {
							JSONObject jsonObj = new JSONObject(response);
							// A missing record_data throws JSONException and ends processing.
							// isNull treats an absent blood_pressures key like JSON null, so then
							// nothing is written and nothing is broadcast.
							JSONObject objRecordData = jsonObj.getJSONObject("record_data");
							if(objRecordData != null && !objRecordData.isNull("blood_pressures")) {
								JSONArray jAry = objRecordData.getJSONArray("blood_pressures");
								String date = jsonObj.getString("record_date");
								for(int i=0; i<jAry.length(); i++) {
									JSONObject objBlood = jAry.getJSONObject(i);
									String pressureClass = objBlood.getString("blood_pressure_class");
									Integer pressureIndex = objBlood.getInt("blood_pressure_index");
									String time = objBlood.getString("blood_pressure_time");
									// Systolic and diastolic stay null when their key is missing
									// or null, and are passed to updateDb that way.
									Integer high = null;
									if(!objBlood.isNull("blood_pressure_systolic")) {
										high = objBlood.getInt("blood_pressure_systolic");
									}
									Integer low = null;
									if(!objBlood.isNull("blood_pressure_diastolic")) {
										low = objBlood.getInt("blood_pressure_diastolic");
									}
									// Entries are written one at a time. If entry k throws
									// JSONException, the entries before k stay stored, and the
									// rest and the broadcast are skipped.
									updateDb(dh, userId, date, pressureClass, pressureIndex, time, high, low);
								}
								// Sent only after every entry is written, carrying the record date
								// so listeners can reload that day.
								Intent intent = new Intent(RECEIVE_DATA);
								intent.putExtra(RECORD_DATE, date);
								LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(context);
								mgr.sendBroadcast(intent);
							}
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
			// calDay and token are appended verbatim, with no separator added between them.
			url = BuildUtils.getDomain(context) + "/api/v2/patient/vitals/blood_pressures/" + calDay + token;
			// Running on THREAD_POOL_EXECUTOR lets the request run in parallel rather than queue
			// on AsyncTask's serial default; the reply arrives in callback.onResult.
			HttpRequestTask asyncTask = new HttpRequestTask(context, callback, null, "GET");
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		}
		catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	/**
	 * 指定月の血圧データを受信
	 * @param context
	 * @param dh
	 * @param userId
	 * @param token
	 * @param calDay
	 */
	public static void checkBloodAll(final Context context, final DatabaseHelper dh, final int userId, final String token, final String calDay) {

		int lastDayOfMonth = DateFormatUtils.getLastDayOfMonth(calDay);

		CallBack callback = new CallBack() {

			public void onProgress() { }
			public void onResult(int responseCode, String response) {
				try {
					switch(responseCode) {
					case 200:
						if(response != null && response.length() > 2) {
							// The month response is an array of day objects, each shaped like the
							// single-day response.
							JSONArray jAryAll = new JSONArray(response);
							for (int num = 0; num < jAryAll.length(); num++) {
								JSONObject jsonObj = jAryAll.getJSONObject(num);
								{
									// optJSONObject returns null for a day without record_data, so
									// that day is skipped instead of aborting the month.
									JSONObject objRecordData = jsonObj.optJSONObject("record_data");
									if(objRecordData != null && !objRecordData.isNull("blood_pressures")) {
										JSONArray jAry = objRecordData.getJSONArray("blood_pressures");
										for(int i=0; i < jAry.length(); i++) {
											JSONObject objBlood = jAry.getJSONObject(i);
											String pressureClass = objBlood.getString("blood_pressure_class");
											Integer pressureIndex = objBlood.getInt("blood_pressure_index");
											String time = objBlood.getString("blood_pressure_time");
											Integer high = null;
											if(!objBlood.isNull("blood_pressure_systolic")) {
												high = objBlood.getInt("blood_pressure_systolic");
											}
											Integer low = null;
											if(!objBlood.isNull("blood_pressure_diastolic")) {
												low = objBlood.getInt("blood_pressure_diastolic");
											}
											String date = jsonObj.getString("record_date");

											updateDb(dh, userId, date, pressureClass, pressureIndex, time, high, low);
										}
									}
								}
							}
							// Sent once for the month whenever the body passed the length check,
							// even if no day held readings. RECORD_MONTH carries the requested
							// calDay.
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
			// calDay serves as a month prefix, so a 30-day month gives date1=<calDay>-01 and
			// date2=<calDay>-30.
			url = BuildUtils.getDomain(context) + "/api/v2/patient/vitals/blood_pressures/search?date1="
			+ calDay + "-01" + "&date2=" + calDay + "-" + lastDayOfMonth + token;
			HttpRequestTask asyncTask = new HttpRequestTask(context, callback, null, "GET");
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		}
		catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	/**
	 * Class "1" is morning and "2" is evening, and index 1 or 2 picks the first or second reading
	 * of that period; any other combination is ignored. Existence is checked per reading. With a
	 * morning-1 and then an evening-1 entry for the same date, the first inserts the row using the
	 * mor1 columns, and the second finds the row and updates the eve1 columns.
	 */
	public static void updateDb(DatabaseHelper mDb, int mUserId, String date, String pressureClass, Integer pressureIndex, String time, Integer high, Integer low) {
		// 朝1回目
		if(pressureClass.equals("1") && pressureIndex == 1) {

			if(mDb.isExistByDay(mUserId, "tb_blood_pressure", date)) {
				mDb.updateBloodPressureByType(mUserId, date, "mor1_time", "mor1_high", "mor1_low", time, high, low);
			} else {
				mDb.insertBloodPressureByType(mUserId, date, "mor1_time", "mor1_high", "mor1_low", time, high, low);
			}
			// 朝2回目
		} else if(pressureClass.equals("1") && pressureIndex == 2){

			if(mDb.isExistByDay(mUserId, "tb_blood_pressure", date)) {
				mDb.updateBloodPressureByType(mUserId, date, "mor2_time", "mor2_high", "mor2_low", time, high, low);
			} else {
				mDb.insertBloodPressureByType(mUserId, date, "mor2_time", "mor2_high", "mor2_low", time, high, low);
			}
			// 夜1回目
		} else if(pressureClass.equals("2") && pressureIndex == 1){

			if(mDb.isExistByDay(mUserId, "tb_blood_pressure", date)) {
				mDb.updateBloodPressureByType(mUserId, date, "eve1_time", "eve1_high", "eve1_low", time, high, low);
			} else {
				mDb.insertBloodPressureByType(mUserId, date, "eve1_time", "eve1_high", "eve1_low", time, high, low);
			}
			// 夜2回目
		} else if(pressureClass.equals("2") && pressureIndex == 2){

			if(mDb.isExistByDay(mUserId, "tb_blood_pressure", date)) {
				mDb.updateBloodPressureByType(mUserId, date, "eve2_time", "eve2_high", "eve2_low", time, high, low);
			} else {
				mDb.insertBloodPressureByType(mUserId, date, "eve2_time", "eve2_high", "eve2_low", time, high, low);
			}
		}
	}

}
