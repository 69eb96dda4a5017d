/*
 * Shows a confirmation dialog for vital-sign readings handed over in the host activity's intent
 * extras, and on OK stores them locally and forwards them. The extras may hold blood pressure
 * lists, mixed readings from a joint data source, single glucose readings from two meters, or
 * single blood pressure and weight readings. onCreateDialog reads the extras into fields and picks
 * a list adapter from the first non-null source. The OK handler then uses the same priority order
 * to choose one save method, which queues each record in the sync table through
 * DatabaseHelper.insertSync. Some save methods also post the record to the "/v1/addvitallog"
 * endpoint. Finally it either triggers the connection receiver with a category string or reports
 * offline to the host activity.
 */
package jp.welvovan.karte.ui.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ListView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.welvovan.karte.R;
import jp.welvovan.karte.constants.Constants;
import jp.welvovan.karte.db.DatabaseHelper;
import jp.welvovan.karte.interfaces.HttpDeviceInterface;
import jp.welvovan.karte.network.CallBack;
import jp.welvovan.karte.network.HTTPAsyncTask;
import jp.welvovan.karte.network.record.CommonNetwork;
import jp.welvovan.karte.otherdb.UpdateBloodPressure;
import jp.welvovan.karte.otherdb.UpdateGlucose;
import jp.welvovan.karte.otherdb.UpdateMotion;
import jp.welvovan.karte.otherdb.UpdateWeight;
import jp.welvovan.karte.services.ConnectionReceiver;
import jp.welvovan.karte.utils.BuildUtils;
import jp.welvovan.karte.utils.DateFormatUtils;
import jp.welvovan.karte.utils.JsonUtils;
import jp.welvovan.karte.utils.NetworkUtils;
import jp.welvovan.karte.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import renbero.HRJoint.BloodPressureDataHRJoint;
import renbero.HRJoint.DataHRJoint;
import renbero.HRJoint.GlucoseMeterDataHRJoint;
import renbero.HRJoint.PedometerDataHRJoint;
import renbero.HRJoint.WScaleDataHRJoint;

/**
 * Only one data source is handled per dialog: display and save both stop at the first populated
 * source in the same order, so later sources in the extras are ignored.
 */
public class RecordDialogFragment extends DeviceBase {
	/**
	 * Opened in onCreateDialog and used by every save method, so saves must happen only after the
	 * dialog is created.
	 */
	private DatabaseHelper mDb;
	private int mUserId;
	/**
	 * Rows handed to the simple list adapters; rebuilt in onCreateDialog for every source except
	 * the joint data, whose list is passed to its adapter directly.
	 */
	private List<HashMap<String, String>> mList;
	private ArrayList<HashMap<String, String>> mdataOmron;
	private ArrayList<DataHRJoint> mHRJointData;
	private HashMap<String, String> arklayData;
	private HashMap<String, String> sanwaData;
	private HashMap<String, String> aanddBP;
	private HashMap<String, String> aanddWS;

	/**
	 * Builds a full-screen, untitled, transparent dialog and wires both buttons before the extras
	 * are read. This order is harmless because the listeners only run after this method returns
	 * and the fields are set.
	 */
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mDb = new DatabaseHelper(getActivity());
		mUserId = mDb.getUserId();

		final Dialog dialog = new Dialog(getActivity());

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_record);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
		okButton = dialog.findViewById(R.id.btn_ok);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stays null when every source is null or empty, in which case the receiver below
				// is not triggered.
				String message = null;
				// Save checks require a non-empty source, while the display code below only
				// requires non-null, so an empty list shows no rows and saves nothing.
				if(mdataOmron!=null && mdataOmron.size()>0){
					saveBloodPressure();
					message = "BLOOD_PRESSURE";
				}else if (mHRJointData != null && mHRJointData.size()>0) {
					// The returned category depends on the readings' data types, and is null when
					// none of them is recognized.
					message = saveRenbero();
				}else if(arklayData != null && arklayData.size()>0){
					saveGlucoseMeterArklay();
					message = "GLUCOSE";
				}else if(sanwaData != null && sanwaData.size()>0){
					saveGlucoseMeterSanwa();
					message = "GLUCOSE";
				}else if(aanddBP != null && aanddBP.size()>0){
					saveBloobPressorAandDBP();
					message = "BLOOD_PRESSURE";
				}else if(aanddWS != null&& aanddWS.size()>0){
					saveWeightScaleAandDWS();
					message = "WEIGHT";
				}

				// Every save method has already queued its rows with insertSync, so the offline
				// branch only has to report the failure; the stored rows remain for a later send.
				if( NetworkUtils.isNetworkConnect(getActivity())){
					if(message != null){
						Intent i = new Intent();
						i.putExtra("MESSAGE",message);
						// The receiver is called directly with a hand-built intent rather than
						// through a broadcast, so only the MESSAGE extra is available to it.
						ConnectionReceiver cr = new ConnectionReceiver();
						cr.onReceive(getActivity(), i);
					}
				}else{
					CommonNetwork.mErrorCount = 1;
					ToastUtils.offlineButWillSendAfter(getActivity());
					// The host activity must implement HttpDeviceInterface, otherwise this cast
					// throws ClassCastException while offline.
					final HttpDeviceInterface callback = (HttpDeviceInterface)getActivity();
					callback.onFailed();
				}

				dialog.dismiss();
			}

		});

		Intent extras = getActivity().getIntent();
		// Unchecked casts: a wrong type under any key only fails later, when elements are read as
		// maps or readings.
		mdataOmron = (ArrayList<HashMap<String, String>>) extras.getSerializableExtra("map");
		mHRJointData = (ArrayList<DataHRJoint>) extras.getSerializableExtra("renbero");
		arklayData = (HashMap<String,String>) extras.getSerializableExtra("arklay");
		sanwaData = (HashMap<String,String>) extras.getSerializableExtra("sanwa");
		aanddBP = (HashMap<String,String>) extras.getSerializableExtra("aanddBP");
		aanddWS = (HashMap<String,String>) extras.getSerializableExtra("aanddWS");




		/*
		 * データをListViewに渡す
		 */
		if(mdataOmron != null){

			// An empty list leaves mList empty and sets no adapter, so the list view stays blank.
			mList = new ArrayList<HashMap<String, String>>();
			if (mdataOmron.size() == 1) {
				mList.add(mdataOmron.get(0));

				ListView lv = dialog.findViewById(R.id.listView);
				DevicesRecordAdapter adapter = new DevicesRecordAdapter(
					getActivity(),
					R.layout.item_device_records_list_view,
					mList);
				lv.setAdapter(adapter);
			} else if (mdataOmron.size() > 1) {

				// Several readings are collapsed into a single summary row instead of one row
				// each.
				HashMap<String, String> data = new HashMap<String,String>();
				int lastIndex = mdataOmron.size() - 1;
				// substring(5, 16) needs at least 16 characters; for a timestamp shaped
				// "yyyy-MM-dd HH:mm:ss" it keeps "MM-dd HH:mm". The range runs from the first
				// element to the last, as stored in the list.
				data.put("time", mdataOmron.get(0).get("timestamp").substring(5, 16));
				data.put("from", mdataOmron.get(0).get("timestamp").substring(5, 16));
				data.put("to", mdataOmron.get(lastIndex).get("timestamp").substring(5, 16));
				// Example: three readings give count "3", with from taken from element 0 and to
				// taken from element 2.
				data.put("count", String.valueOf(mdataOmron.size()));
				mList.add(data);

				ListView lv = dialog.findViewById(R.id.listView);
				DevicesMultiRecordAdapter adapter = new DevicesMultiRecordAdapter(
					getActivity(),
					R.layout.item_bloodpressur_multi_list_view,
					mList);
				lv.setAdapter(adapter);
			}
		}else if(mHRJointData != null){
			ListView lv = dialog.findViewById(R.id.listView);
			DevicesRenberoRecordAdapter adapter = new DevicesRenberoRecordAdapter(
				getActivity(),
				R.layout.item_device_records_list_view,
				mHRJointData);
			lv.setAdapter(adapter);


		}else if(arklayData != null){
			mList = new ArrayList<HashMap<String, String>>();
			mList.add(arklayData);
			ListView lv = dialog.findViewById(R.id.listView);
			DevicesArklayRecordAdapter adapter = new DevicesArklayRecordAdapter(
				getActivity(),
				R.layout.item_device_records_list_view,
				mList);
			lv.setAdapter(adapter);
		}else if(sanwaData != null){
			mList = new ArrayList<HashMap<String, String>>();
			mList.add(sanwaData);
			ListView lv = dialog.findViewById(R.id.listView);
			DevicesArklayRecordAdapter adapter = new DevicesArklayRecordAdapter(
				getActivity(),
				R.layout.item_device_records_list_view,
				mList);
			lv.setAdapter(adapter);
		}else if(aanddBP != null){
			mList = new ArrayList<HashMap<String, String>>();
			mList.add(aanddBP);
			ListView lv = dialog.findViewById(R.id.listView);
			DevicesRecordAdapter adapter = new DevicesRecordAdapter(
				getActivity(),
				R.layout.item_device_records_list_view,
				mList);
			lv.setAdapter(adapter);
		}else if(aanddWS != null){
			mList = new ArrayList<HashMap<String, String>>();
			mList.add(aanddWS);
			ListView lv = dialog.findViewById(R.id.listView);
			DevicesRecordWeightScaleAdapter adapter = new DevicesRecordWeightScaleAdapter(
				getActivity(),
				R.layout.item_device_records_list_view,
				mList);
			lv.setAdapter(adapter);
		}


		return dialog;
	}


	/**
	 * For each reading, writes one sync row and sends one POST. The callback only logs the status,
	 * so a failed POST is not retried from here.
	 */
	private void saveBloodPressure() {
		CallBack callback = new CallBack() {

			@Override
			public void onProgress() {

			}

			@Override
			public void onResult(int status, String response) {
				if(status == HttpURLConnection.HTTP_OK){
					Log.d("saveBloodPressure >> ", response);
				}else{
					Log.d("saveBloodPressure >> ", "error:"+status);
				}


			}

			@Override
			public void onCancel() {

			}
		};

		// Every reading gets its own one-element array, sync row and request, rather than being
		// batched.
		for(int i = 0 ; i < mdataOmron.size() ; i++){
			JSONArray jAry = new JSONArray();
			HashMap<String,String> map = mdataOmron.get(i);

			// Parse errors are not caught: a missing or non-numeric value throws and aborts the
			// loop and the OK handler.
			Integer high = Integer.valueOf(map.get("systolicVal"));
			Integer low = Integer.valueOf(map.get("diastolicVal"));
			String time = map.get("time");
			Integer pulse = Integer.valueOf(map.get("pulse"));

			JSONObject jsonObject = UpdateBloodPressure.getJsonObject(getPressureClass(time),Constants.DEVICE_STP_INDEX_NONE,time, high, low, pulse);
			jAry.put(jsonObject);
			// The day and timezone stamp come from the reading's timestamp, not the current time.
			Date date = DateFormatUtils.getStringTimestampDialog(map.get("timestamp"));

			JSONObject jObj = JsonUtils.getBloodPressureJsonObject(DateFormatUtils.getChoiceDate(date), jAry,"omr",DateFormatUtils.getDateTimeTZ(date));
			mDb.insertSync(mUserId, "tb_blood_pressure", jObj.toString());

			//omron用Json生成
			JSONObject vitalJObj = JsonUtils.getBPJsonObjForHEM9200(
				mUserId,
				DateFormatUtils.getChoiceDate(date),
				UpdateBloodPressure.getJsonObjForOmronHEM9200(map),
				"omr",
				DateFormatUtils.getDateTimeTZ()
			);
			// The try covers only the request setup, so one failed send does not stop the
			// remaining readings.
			try {
				String url = BuildUtils.getWelvovanConnectUrl(getActivity()) + "/v1/addvitallog";
				HTTPAsyncTask asyncTask = new HTTPAsyncTask(getActivity(),callback, null,vitalJObj, "POST");
				// execute() runs on AsyncTask's default serial executor, so these posts go out one
				// at a time. saveRenbero uses the thread pool instead.
				asyncTask.execute(url);
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}

		}
	}


	/**
	 * The record is only queued in the sync table here; no request is sent directly.
	 */
	private void saveWeightScaleAandDWS() {
		JSONArray jAry = new JSONArray();
		Calendar cal = Calendar.getInstance();
		// "timemili" is parsed as epoch milliseconds, and the day and HH:mm are both taken from
		// that instant.
		cal.setTimeInMillis(Long.parseLong(aanddWS.get("timemili")));
		String day = DateFormatUtils.getChoiceDate(cal.getTime());
		String time = DateFormatUtils.getNowHHmm(cal.getTime());
		JSONObject jsonObject = UpdateWeight.getJsonObject("0", time, Float.valueOf(aanddWS.get("weight")));
		jAry.put(jsonObject);

		JSONObject jObj = JsonUtils.getWrightJsonObject(day, jAry,"a&d",DateFormatUtils.getDateTimeTZ());
		System.out.print(jObj.toString());
		mDb.insertSync(mUserId, "tb_weight", jObj.toString());
	}


	/**
	 * The day is the current date, not the reading's. The class comes from the reading's own
	 * "time" string, which must begin with a two-digit hour.
	 */
	private void saveBloobPressorAandDBP() {
		String day = DateFormatUtils.getChoiceDate(new Date());
		JSONArray jAry = new JSONArray();
		Integer high = Integer.valueOf(aanddBP.get("systolicVal"));
		Integer low = Integer.valueOf(aanddBP.get("diastolicVal"));
		String time = aanddBP.get("time");
		Integer pulse = Integer.valueOf(aanddBP.get("pulse"));

		JSONObject jsonObject = UpdateBloodPressure.getJsonObject(getPressureClass(time),Constants.DEVICE_STP_INDEX_NONE,time, high, low, pulse);
		jAry.put(jsonObject);

		JSONObject jObj = JsonUtils.getBloodPressureJsonObject(day, jAry,"a&d",DateFormatUtils.getDateTimeTZ());
		System.out.print(jObj.toString());
		mDb.insertSync(mUserId, "tb_blood_pressure", jObj.toString());

	}

	/**
	 * Saves each joint reading by its data type and posts every saved record on the thread-pool
	 * executor, so requests may run concurrently.
	 */
	private String saveRenbero() {

		// Overwritten for each recognized reading, so the last one decides the category: a list
		// holding a blood pressure reading then a weight reading returns "WEIGHT".
		String returnStr = null;
		CallBack callback = new CallBack() {
			@Override
			public void onProgress() {}

			@Override
			public void onResult(int status, String response) {
				if(status == HttpURLConnection.HTTP_OK){
					Log.d("saveRenbero >> ", response);
				}else{
					Log.d("saveRenbero >> ", "error:"+status);
				}
			}
			@Override
			public void onCancel() {}
		};

		for(DataHRJoint data : mHRJointData){
			JSONObject jObj = null;
			switch(data.getDataType()){
				// Each cast relies on the data type matching the subclass; a mismatch throws
				// ClassCastException.
				case 0:
					jObj = saveBloobPressorRenbero((BloodPressureDataHRJoint)data);
					returnStr = "BLOOD_PRESSURE";
					break;
				case 1:
					jObj = saveGlucoseMeterRenbero((GlucoseMeterDataHRJoint)data);
					returnStr = "GLUCOSE";
					break;
				case 2:
					jObj = savePedometerRenbero((PedometerDataHRJoint)data);
					returnStr = "MOTION";
					break;
				case 3:
					jObj = saveWScaleRenbero((WScaleDataHRJoint)data);
					returnStr = "WEIGHT";
					break;
				// Unrecognized types leave jObj null, so they are neither stored nor sent.
				default:
					break;
			}

			if(jObj != null) {
				// デバイス用Json生成
				try {
					// Wraps the stored record in the device payload format, so the server receives
					// the same values that were queued locally.
					JSONObject postDeviceJson = JsonUtils.getJsonObjForDevice(getActivity(), jObj);

					String url = BuildUtils.getWelvovanConnectUrl(getActivity()) + "/v1/addvitallog";
					HTTPAsyncTask asyncTask = new HTTPAsyncTask(getActivity(), callback, null, postDeviceJson, "POST");
					asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

				} catch (Exception e) {
					e.printStackTrace(System.err);
				}
			}

		}
		return returnStr;
	}


	private JSONObject saveBloobPressorRenbero(BloodPressureDataHRJoint b) {
		JSONArray jAry = new JSONArray();
		// Day and HH:mm both come from the reading's own timestamp, and the blood pressure class
		// is derived from that HH:mm.
		String day = DateFormatUtils.getChoiceDate(b.getDate().getTime());
		String time =  DateFormatUtils.getNowHHmm(b.getDate().getTime());

		Integer high = b.getSystolicPressure();
		Integer low = b.getDiastolicPressure();
		Integer pulse = b.getPulseRate();

		JSONObject jsonObject = UpdateBloodPressure.getJsonObject(getPressureClass(time),Constants.DEVICE_RENBERO_INDEX_NONE,time, high, low, pulse);
		jAry.put(jsonObject);

		JSONObject jObj = JsonUtils.getBloodPressureJsonObject(day, jAry,"trm",DateFormatUtils.getDateTimeTZ());
		System.out.print(jObj.toString());
		mDb.insertSync(mUserId, "tb_blood_pressure", jObj.toString());
		return jObj;
	}

	private JSONObject saveGlucoseMeterRenbero(GlucoseMeterDataHRJoint g) {

		JSONArray jAry = new JSONArray();
		String day = DateFormatUtils.getChoiceDate(g.getDate().getTime());
		String time =  DateFormatUtils.getNowHHmm(g.getDate().getTime());

		Integer suguer = g.getBloodGlucose();

		// The glucose class comes from the reading's hour plus its meal flag; see getGlucoseClass.
		JSONObject jsonObject = UpdateGlucose.getJsonObject(getGlucoseClass(g.getDate(),g.getFlag()),suguer);
		jAry.put(jsonObject);

		JSONObject jObj = JsonUtils.getGlucoseJsonObject(day, jAry,"trm",DateFormatUtils.getDateTimeTZ());
		System.out.print(jObj.toString());
		mDb.insertSync(mUserId, "tb_blood_glucose", jObj.toString());

		return jObj;
	}


	private JSONObject savePedometerRenbero(PedometerDataHRJoint p) {
		JSONArray jAry = new JSONArray();
		String day = DateFormatUtils.getChoiceDate(p.getDate().getTime());
		int step = p.getStep();
		int carolies  = p.getCalorie();
		int mMin = p.getModintMin();
		// The "0" entry carries steps and calories with no minutes; the "M" entry below carries
		// only minutes.
		JSONObject jsonObject0 = UpdateMotion.getJsonObject("0", null, step, carolies);
		jAry.put(jsonObject0);

		// The minutes entry is added only when positive: zero minutes gives a one-element array.
		if(mMin > 0){
			JSONObject jsonObjectM = UpdateMotion.getJsonObject("M", mMin, null, null);
			jAry.put(jsonObjectM);
		}

		JSONObject jObj = JsonUtils.getMotionJsonObject(day, jAry,"trm",DateFormatUtils.getDateTimeTZ());
		System.out.print(jObj.toString());
		mDb.insertSync(mUserId, "tb_motion", jObj.toString());

		// Stores the timestamp of the last saved pedometer reading under "latestDate" in the
		// "hrjoint" preferences. The commit() writes it before this method continues.
		SharedPreferences pref = getActivity().getSharedPreferences("hrjoint", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong("latestDate",p.getDate().getTimeInMillis());
		editor.commit();			// 即保存
		editor.apply();

		return jObj;
	}


	private JSONObject saveWScaleRenbero(WScaleDataHRJoint w) {

		JSONArray jAry = new JSONArray();
		String day = DateFormatUtils.getChoiceDate(w.getDate().getTime());
		String time =  DateFormatUtils.getNowHHmm(w.getDate().getTime());

		// Formatting with Locale.US always yields a '.' decimal point, which parseFloat needs.
		// Example: 65.4567 becomes "65.46" and then 65.46f.
		JSONObject jsonObject = UpdateWeight.getJsonObject("0", time, Float.parseFloat(String.format(Locale.US, "%.2f",w.getWeight())) );
		jAry.put(jsonObject);

		JSONObject jObj = JsonUtils.getWrightJsonObject(day, jAry,"trm",DateFormatUtils.getDateTimeTZ());
		System.out.print(jObj.toString());
		mDb.insertSync(mUserId, "tb_weight", jObj.toString());

		return jObj;
	}


	/**
	 * The day and timing class are taken as stored in the map, without conversion, unlike the
	 * joint readings, whose class is computed.
	 */
	private JSONObject saveGlucoseMeterArklay() {

		JSONArray jAry = new JSONArray();
		String day = arklayData.get("regist_date");

		String timing = arklayData.get("record_timing");

		// A missing or non-numeric "blood_sugar" throws NumberFormatException here, before
		// anything is stored.
		Integer suguer = Integer.parseInt(arklayData.get("blood_sugar"));
		JSONObject jsonObject = UpdateGlucose.getJsonObject(timing,suguer);
		jAry.put(jsonObject);

		JSONObject jObj = JsonUtils.getGlucoseJsonObject(day, jAry,"ark",DateFormatUtils.getDateTimeTZ());
		System.out.print(jObj.toString());
		mDb.insertSync(mUserId, "tb_blood_glucose", jObj.toString());

		return jObj;
	}


	/**
	 * Same steps as saveGlucoseMeterArklay; only the source map and the device tag "skk" differ.
	 */
	private JSONObject saveGlucoseMeterSanwa() {

		JSONArray jAry = new JSONArray();
		String day = sanwaData.get("regist_date");

		String timing = sanwaData.get("record_timing");

		Integer suguer = Integer.parseInt(sanwaData.get("blood_sugar"));
		JSONObject jsonObject = UpdateGlucose.getJsonObject(timing,suguer);
		jAry.put(jsonObject);

		JSONObject jObj = JsonUtils.getGlucoseJsonObject(day, jAry,"skk",DateFormatUtils.getDateTimeTZ());
		System.out.print(jObj.toString());
		mDb.insertSync(mUserId, "tb_blood_glucose", jObj.toString());

		return jObj;
	}



	/*
	 * 血圧のクラスを取得
	 * "1" 起床時
	 * "2" 就寝時
	 */
	private String getPressureClass(String sTime){
		// Reads the hour from the first two characters, so sTime must start with a zero-padded
		// hour. Example: "07:30" gives 7, so "1"; "19:05" gives "2".
		String classFlg = "";
		int time = Integer.valueOf(sTime.substring(0, 2));
		if(time >= 0 && time < 12){
			classFlg = "1" ;
		}else{
			classFlg = "2" ;
		}
		return classFlg;
	}
	/*
	 * 血糖のクラスを取得します。
	 * 血糖クラス
	 * 1:朝食前空腹時
	 * 2:朝食後2時間
	 * 3:昼食前空腹時
	 * 4:昼食後2時間
	 * 5:夕食前空腹時
	 * 6:夕食後2時間
	 * 7:夜中（22：00～0：59）
	 * 8:夜中（1：00～4：59）
	 *** 測定時刻によるグルーピング ***
		<空腹時>　食事後8時間以上間隔が空いているもの
		   5時 ～ 11時   →　朝食前空腹時
		   11時～ 16時   →　昼食前空腹時
		   16時～ 22時   →　夕食前空腹時
		   22時～ 1時   →   夜中
		   1時 ～ 5時   →　夜中
		<食後>
		   5時 ～ 11時   →　朝食後2時間
		   11時～ 16時   →　昼食後2時間
		   16時～ 22時   →　夕食後2時間
		   22時～  1時  →
		   1時～  5時  →

	 */
	private String getGlucoseClass(Calendar cal,int flag){
		// Every hour from 0 to 23 falls into one of the branches below, so this initial value is
		// replaced for any HOUR_OF_DAY.
		String classFlg = "1";
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		GlucoseMeterDataHRJoint.isPostprandial(flag);
		// Only the three meal windows look at the flag; the night ranges ignore it. Example: 13:00
		// without the postprandial flag gives "3", and with it gives "4".
		if(hour >= 5 && hour < 11){
			if(GlucoseMeterDataHRJoint.isPostprandial(flag)){	//食後2時間
				//朝食後2時間
				classFlg = "2" ;
			}else{															//食前空腹時
				classFlg = "1" ;
			}
		}else if(hour >= 11 && hour < 16){
			if(GlucoseMeterDataHRJoint.isPostprandial(flag)){	//食後2時間
				//昼食後2時間
				classFlg = "4" ;
			}else{															//食前空腹時
				classFlg = "3" ;
			}
		}else if(hour >= 16 && hour < 22){
			if(GlucoseMeterDataHRJoint.isPostprandial(flag)){	//食後2時間
				//夕食後2時間
				classFlg = "6" ;
			}else{															//食前空腹時
				classFlg = "5" ;
			}
		}else if(hour >= 22 || hour < 1){
			classFlg = "7" ;
		}else if (hour >= 1 && hour < 5){
			classFlg = "8" ;
		}

		return classFlg;
	}
}
