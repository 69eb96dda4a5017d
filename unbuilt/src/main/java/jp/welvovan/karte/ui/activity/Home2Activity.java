/*
 * Home screen that shows the user's name, a notification count, a clinic logo, an ad page in a
 * WebView and buttons that open per-category record screens. onCreate loads the user id and access
 * token from DatabaseHelper, and every later network call reuses them. checkViewUpdate fetches
 * ads, notifications, the clinic image and the user profile when online. Their callbacks post
 * viewUpdate to mHandler, which redraws from the database; offline, viewUpdate runs directly on
 * cached rows. A floating button opens a device list whose position picks a pairing or
 * data-receive screen. Two local broadcast receivers, registered in onResume and removed in
 * onPause, refresh the views and error text.
 */
package jp.welvovan.karte.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.welvovan.karte.Application;
import jp.welvovan.karte.R;
import jp.welvovan.karte.db.DatabaseAccessTokenNullException;
import jp.welvovan.karte.db.DatabaseHelper;
import jp.welvovan.karte.devices.aandd.AandDBaseActivity;
import jp.welvovan.karte.devices.aandd.UA651DataReciveActivity;
import jp.welvovan.karte.devices.aandd.UA651PairingActivity;
import jp.welvovan.karte.devices.aandd.UC352DataReciveActivity;
import jp.welvovan.karte.devices.aandd.UC352PairingActivity;
import jp.welvovan.karte.devices.arklay.ArklayBaseActivity;
import jp.welvovan.karte.devices.arklay.DataReciveActivity;
import jp.welvovan.karte.devices.arklay.PairingActivity;
import jp.welvovan.karte.devices.omron.BlueToothActivity;
import jp.welvovan.karte.devices.omron.OmronBaseActivity;
import jp.welvovan.karte.devices.qrcode.FukudaActivity;
import jp.welvovan.karte.devices.sanwa.SanwaBaseActivity;
import jp.welvovan.karte.devices.renbero.RenberoActivity;
import jp.welvovan.karte.interfaces.HttpDeviceInterface;
import jp.welvovan.karte.network.CallBack;
import jp.welvovan.karte.network.HTTPAsyncTask;
import jp.welvovan.karte.network.record.CommonNetwork;
import jp.welvovan.karte.network.record.NetworkAdList;
import jp.welvovan.karte.network.record.NetworkClinic;
import jp.welvovan.karte.network.record.NetworkNotifications;
import jp.welvovan.karte.ui.fragment.dialog.RecordDialogFragment;
import jp.welvovan.karte.utils.BuildUtils;
import jp.welvovan.karte.utils.ImageUtils;
import jp.welvovan.karte.utils.NetworkUtils;
import jp.welvovan.karte.utils.ToastUtils;
import jp.welvovan.karte.utils.UIKeyboardUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renbero.HRJoint.DataHRJoint;

/**
 * Implements the listener interfaces that network helpers call back into: adAccessDone and
 * clinicAccessDone on fetch completion, adList with the ad JSON and image sizes, and
 * onSuccess/onFailed from HttpDeviceInterface.
 */
@SuppressWarnings("deprecation")
public class Home2Activity extends NetwokCheckActivity
		implements NetworkAdList.NetworkAdEndListener,
		NetworkClinic.NetworkClinicEndListener,
		HttpDeviceInterface,
		NetworkAdList.NetworkAdResultListener{

	@SuppressWarnings("unused")
	private static final String TAG = Home2Activity.class.getSimpleName();
	/**
	 * Intent extra keys. startWebView and startWebViewWithGoogleFit fill SETTING_URL and
	 * SETTING_URL_LITERAL; clickListener fills CATEGORY_TYPE.
	 */
	public static final String SETTING_URL = "setting_url";
	public static final String SETTING_URL_LITERAL = "setting_url_literal";
	public static final String CATEGORY_TYPE = "type";

	/**
	 * Request code that goToFukuda passes to startActivityForResult when it opens FukudaActivity.
	 */
	public static final int QR_REQUEST_CODE = 1001;
	/**
	 * onRequestPermissionsResult compares against this value; any other request code, including
	 * the 0 used by checkPermissionLocation, takes its location branch.
	 */
	public static final int REQUEST_CAMERA = 99;

	public static final String QR_RESULT_VALUE = "fukuda_qr_value";

	private TextView mTvUserName;
	private ImageButton btnCavi;
	private WebView mWebView;
	private TextView tvNotification;
	private ImageView ivWelvovan;
	private ImageView ivClinic;
	/**
	 * Filled by setAlertText with the "no latest data" string while CommonNetwork.mErrorCount is
	 * above zero, otherwise cleared.
	 */
	private TextView errMsg;

	/**
	 * Set once in onCreate; mUserId and mAccessToken are passed to every database and network call
	 * below.
	 */
	private DatabaseHelper mDb;
	private int mUserId;
	private String mAccessToken;
	/**
	 * Non-null while an ad request started by viewUpdate is pending. adList sets it back to null,
	 * so only one such request runs at a time.
	 */
	private NetworkAdList mNal = null;

	/**
	 * Both handlers are created in onCreate on the main thread, so runnables that network
	 * callbacks post through them run on the UI thread. mHandlerConfig is used only by
	 * getPatientConfigInfo.
	 */
	private Handler mHandler;
	private Handler mHandlerConfig;

	/**
	 * Static, so it outlives this activity instance. A relaunch carrying a reading with the same
	 * date is therefore seen as a duplicate by isNewRenberoData.
	 */
	private static Calendar lastRenberoData = null;


	private FloatingActionButton mFabButton;
	/**
	 * Built once in onCreate and reused on every floating-button tap. Each goTo method dismisses
	 * it before leaving.
	 */
	private AlertDialog mDeviceDialog;
	/**
	 * Entry order must match the positions handled in selectDevice.
	 */
	private ArrayList<DeviceItem> mDeviceItems;

	private ImageButton btnDummy;

	/**
	 * Handles the home-update broadcast registered in broadCastRegisterReceiver. The work is
	 * posted to mHandler so the view changes run on the main thread.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The action is compared case-insensitively, although the filter was registered with
			// the exact string.
			if (context != null) {
				//受信したいフラッグと同様だったら
				if (intent.getAction().equalsIgnoreCase("RECEIVE_MSG_HOME_UPDATE")) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							//同期する時にviewの情報の変更があれば更新するようにする。
							checkViewUpdate();
							setAlertText();
							getPatientConfigInfo(token); //照会
							Log.d(TAG, "view update!");
						}
					});
				}
			}
		}
	};

	/**
	 * The order matters. The database and token must be loaded before any network call, the
	 * handlers must exist before callbacks post to them, and mDeviceDialog must be built before
	 * the floating button can show it. checkViewUpdate runs last, once all views are found.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home2);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle("");
			actionBar.setDisplayHomeAsUpEnabled(false);
		}

		deletePinFlag();
		mDb = new DatabaseHelper(this);
		mUserId = mDb.getUserId();

		// If no token is stored, logout is called with mAccessToken still null, and onCreate keeps
		// running afterwards.
		try {
			mAccessToken = mDb.getAccessToken(mUserId);
		} catch (DatabaseAccessTokenNullException e) {
			logout(this, mDb, mUserId, mAccessToken);
		}

		mHandler = new Handler();
		mHandlerConfig = new Handler();

		// All category buttons share clickListener, which branches on the view id. btnDummy is
		// looked up but gets no listener.
		findViewById(R.id.btn_action).setOnClickListener(clickListener);
		findViewById(R.id.btn_motion).setOnClickListener(clickListener);
		findViewById(R.id.btn_weight).setOnClickListener(clickListener);
		findViewById(R.id.btn_blood_pressure).setOnClickListener(clickListener);
		findViewById(R.id.btn_blood_glucose).setOnClickListener(clickListener);
		findViewById(R.id.btn_food).setOnClickListener(clickListener);
		findViewById(R.id.btn_drug).setOnClickListener(clickListener);
		findViewById(R.id.btn_labo).setOnClickListener(clickListener);
		btnCavi = findViewById(R.id.btn_cavi);
		btnCavi.setOnClickListener(clickListener);
		btnDummy = findViewById(R.id.btn_dummy);

		mTvUserName = findViewById(R.id.txt_user_name);
		tvNotification = findViewById(R.id.iv_notifications);

		ivWelvovan = findViewById(R.id.iv_welvovan);
		ivClinic = findViewById(R.id.iv_clinic);

		mFabButton = findViewById(R.id.FabMenu);
		// Shows the dialog that is assigned further down in onCreate. Clicks can only arrive after
		// onCreate returns, so the dialog exists by then.
		mFabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDeviceDialog.show();
			}
		});

		mDeviceItems = careteDevices();
		// Resource id 0 is passed because DeviceAdapter overrides getView and inflates its own row
		// layout.
		DeviceAdapter adapter = new DeviceAdapter(getApplicationContext(), 0, mDeviceItems);

		// The list is built in code and becomes the dialog's only content. Each tap is routed by
		// position to selectDevice.
		ListView listView = new ListView(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				selectDevice(position);
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(listView);
		mDeviceDialog = builder.create();

		mWebView = findViewById(R.id.ad_web_view);
		errMsg = findViewById(R.id.txt_error_message);


		//stp
		Intent intent = getIntent();
		// Unchecked casts from Serializable extras. Apart from the renbero list, these values are
		// only tested for null to decide whether to show the record dialog.
		ArrayList<HashMap<String,String>> dataOmron = (ArrayList<HashMap<String,String>>) intent.getSerializableExtra("map");

		//CBT
		ArrayList<DataHRJoint> renberoData = (ArrayList<DataHRJoint>) intent.getSerializableExtra("renbero");

		//ARKLAY
		HashMap<String,String> arklayData =(HashMap<String,String>)intent.getSerializableExtra("arklay");

		//Sanwa
		HashMap<String, String> sanwaData = (HashMap<String,String>)intent.getSerializableExtra("sanwa");

		//A&D
		HashMap<String, String> anddBPData = (HashMap<String, String>)intent.getSerializableExtra("aanddBP");
		HashMap<String, String> anddWSData = (HashMap<String, String>)intent.getSerializableExtra("aanddWS");

		// Because of the else-if chain, a launch shows at most one record dialog. The extras are
		// checked in this order: map, renbero, arklay, sanwa, aanddBP, aanddWS.
		if(dataOmron != null){

			// Shown with the fragment class name as its tag. The fragment receives no arguments
			// from here.
			RecordDialogFragment dkf = new RecordDialogFragment();
			dkf.show(getSupportFragmentManager(), RecordDialogFragment.class.getSimpleName());

		} else if(renberoData != null){

			// Renbero data opens the dialog only when its first reading's date differs from
			// lastRenberoData. Otherwise the user is told it is already registered.
			if(isNewRenberoData(renberoData)){
				RecordDialogFragment dkf = new RecordDialogFragment();
				dkf.show(getSupportFragmentManager(), RecordDialogFragment.class.getSimpleName());
			}else{
				ToastUtils.alreadyRegistData(this);
			}

		} else if(arklayData != null){

			RecordDialogFragment dkf = new RecordDialogFragment();
			dkf.show(getSupportFragmentManager(), RecordDialogFragment.class.getSimpleName());

		} else if(sanwaData != null){
			RecordDialogFragment dkf = new RecordDialogFragment();
			dkf.show(getSupportFragmentManager(), RecordDialogFragment.class.getSimpleName());

		} else if(anddBPData != null){
			RecordDialogFragment dkf = new RecordDialogFragment();
			dkf.show(getSupportFragmentManager(), RecordDialogFragment.class.getSimpleName());

		} else if(anddWSData != null){
			RecordDialogFragment dkf = new RecordDialogFragment();
			dkf.show(getSupportFragmentManager(), RecordDialogFragment.class.getSimpleName());
		}

		checkViewUpdate();

		//キーボード表示強制終了
		UIKeyboardUtil.hide(this);
	}

	/**
	 * Builds the ten device-list labels. Position 0 to 9 is what selectDevice receives, and the
	 * last entry is the cancel item that only dismisses the dialog.
	 */
	private ArrayList<DeviceItem> careteDevices() {
		ArrayList<DeviceItem> items = new ArrayList<>();

		DeviceItem adBP = new DeviceItem();
		adBP.setStringItem("A&D（血圧計）");
		items.add(adBP);

		DeviceItem adBC = new DeviceItem();
		adBC.setStringItem("A&D（体組成計）");
		items.add(adBC);

		DeviceItem stp = new DeviceItem();
		stp.setStringItem("オムロン（血圧計）");
		items.add(stp);

		DeviceItem bp = new DeviceItem();
		bp.setStringItem("テルモ（血圧計）");
		items.add(bp);

		DeviceItem bg = new DeviceItem();
		bg.setStringItem("テルモ（血糖測定器）");
		items.add(bg);

		DeviceItem pd = new DeviceItem();
		pd.setStringItem("テルモ（活動量計）");
		items.add(pd);

		DeviceItem ws = new DeviceItem();
		ws.setStringItem("テルモ（体組成計）");
		items.add(ws);

		DeviceItem arklay = new DeviceItem();
		arklay.setStringItem("アークレイ（血糖測定器）");
		items.add(arklay);

		DeviceItem sanwa = new DeviceItem();
		sanwa.setStringItem("三和化学研究所（血糖測定器）");
		items.add(sanwa);

		DeviceItem camera = new DeviceItem();
		camera.setStringItem("キャンセル");
		items.add(camera);

		return items;
	}

	/**
	 * Row model for DeviceAdapter, holding only the display label.
	 */
	public class DeviceItem {
		private String stringItem;

		public void setStringItem(String string){
			stringItem = string;
		}

		public String getStringItem(){
			return stringItem;
		}
	}

	/**
	 * Each position maps to an entry in the order built in careteDevices, so adding, removing or
	 * reordering an entry there needs the same change here. Position 2 goes through the location
	 * permission check first. Positions 3 to 6 pass device types 0 to 3 to RenberoActivity, in the
	 * same order as the four Renbero labels.
	 */
	private void selectDevice(int position){
		// Case 9 falls through into default, so the cancel item and any out-of-range position both
		// just dismiss the dialog.
		switch (position){
			case 0:
				goToAandDBP(this);
				break;

			case 1:
				goToAandDWS(this);
				break;

			// checkPermissionLocation calls goToStp directly when the location permission is
			// already held or not needed. Otherwise goToStp runs later from
			// onRequestPermissionsResult.
			case 2:
				checkPermissionLocation();
				break;

			case 3:
				goToHRJoint(this, 0);
				break;

			case 4:
				goToHRJoint(this, 1);
				break;

			case 5:
				goToHRJoint(this, 2);
				break;

			case 6:
				goToHRJoint(this, 3);
				break;

			case 7:
				goToArklay(this);
				break;

			case 8:
				goToSanwa(this);
				break;

			case 9:
				//nop
			default:
				mDeviceDialog.dismiss();
				break;
		}
	}

	/**
	 * Only the first reading's date is compared, so the list must not be empty. The date is stored
	 * even when it matches. For example, readings dated D, D, E return true, false, true.
	 */
	private boolean isNewRenberoData(ArrayList<DataHRJoint> dh){
		DataHRJoint renbero = dh.get(0);
		Calendar cal = renbero.getDate();

		// Calendar.equals compares the time value together with calendar settings such as the time
		// zone, so the same instant in another zone counts as new.
		boolean isNew = (lastRenberoData == null || !cal.equals(lastRenberoData));
		lastRenberoData = cal;
		return isNew;
	}

	/**
	 * Each start sends one analytics screen view named after this class, plus one AppsFlyer event
	 * with an empty value map.
	 */
	@Override
	public void onStart() {
		super.onStart();

		Tracker t = ((Application)getApplication()).getTracker();
		t.setScreenName(getClass().getName());
		t.send(new HitBuilders.ScreenViewBuilder().build());

		Map<String, Object> eventValue = new HashMap<>();
		AppsFlyerLib.getInstance().trackEvent(this, this.getClass().getName(), eventValue);
	}

	/**
	 * Runs after onStart, and after onRestart when returning to this screen. Both receivers
	 * registered here are removed in onPause, so each resume/pause pair registers them once.
	 */
	@Override
	public void onResume() {
		super.onResume();

		//オンライン時のみ設定情報を照会
		if(NetworkUtils.isNetworkConnect(this)){
			getPatientConfigInfo(token);
		}

		setAlertText();

		// Listens for ACTION_CAVI_POSTED so the error text is refreshed after another screen posts
		// data.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("ACTION_CAVI_POSTED"));

		//受信する時のフィルター設定
		broadCastRegisterReceiver();
	}

	private void broadCastRegisterReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("RECEIVE_MSG_HOME_UPDATE");

		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter );
	}

	/**
	 * Refreshes views from the network or cache when the user comes back from another activity.
	 * onResume then runs the config fetch and registers the receivers.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		checkViewUpdate();
		setAlertText();
	}

	@Override
	protected void onPause() {
		// Unregistered before super.onPause so no broadcast reaches this screen while it is in the
		// background.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	/**
	 * An empty result array, as when the request is interrupted, is ignored. REQUEST_CAMERA opens
	 * FukudaActivity once granted. Every other code is treated as the location request from
	 * checkPermissionLocation, which needs both coarse and fine granted before goToStp.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (grantResults.length == 0) return;

		if(requestCode == REQUEST_CAMERA)
		{
			//パーミッションが許可された場合
			if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
				goToFukuda(this);
			}else{
				// After a denial, a false rationale means the system will not ask again, so only
				// the app settings page can grant the camera. The settings dialog is shown only in
				// that case.
				boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA);
				if (showRequestPermission == false)
				{
					new AlertDialog.Builder(this)
							.setMessage("食事画像を撮影するためには、設定画面からご自身で権限を許可して頂く必要があります。")
							.setPositiveButton("設定画面へ", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// ACTION_APPLICATION_DETAILS_SETTINGS with a package: URI
									// opens this app's own settings page.
									Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									Uri uri = Uri.fromParts("package", getPackageName(), null);
									intent.setData(uri);
									startActivity(intent);
								}
							})
							.setNegativeButton("今はしない", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									//pass!
								}

							}).show();
				}
			}
		}

		else
		{
			// Reads the first two results in the order requested in checkPermissionLocation,
			// coarse then fine. The settings dialog appears whenever either one is denied.
			if(grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
			{
				goToStp(this);
			}else
			{
				new AlertDialog.Builder(this)
						.setMessage(getString(R.string.setting_permission_ble_message))
						.setPositiveButton("設定画面へ", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								Uri uri = Uri.fromParts("package", getPackageName(), null);
								intent.setData(uri);
								startActivity(intent);
							}
						})
						.setNegativeButton("今はしない", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}
		}

	}

	/**
	 * Posts to mHandler so setAlertText touches errMsg on the main thread.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_CAVI_POSTED")) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						setAlertText();
					}
				});
			}
		}
	};

	/**
	 * Success and failure both only refresh the error text, because setAlertText reads the shared
	 * CommonNetwork.mErrorCount rather than the outcome.
	 */
	@Override
	public void onSuccess() {
		setAlertText();
	}

	@Override
	public void onFailed() {
		setAlertText();
	}


	/**
	 * Uses the fab72 item as a version label. Its title is cleared first, so it stays empty if the
	 * package lookup fails.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);

		MenuItem item = menu.findItem(R.id.fab72);
		item.setTitle("");

		//バージョン表記
		PackageManager pm = getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			String versionName = packageInfo.versionName;
			item.setTitle("バージョン：" + versionName.trim());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		return true;
	}

	/**
	 * Offline, every item, including logout, shows only a network-error toast and does nothing
	 * else. fab02 opens the share URL in an outside viewer and then falls into default.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean isConnected = NetworkUtils.isNetworkConnect(this);
		if (!isConnected) {
			ToastUtils.networkErrorToast(this);
			return super.onOptionsItemSelected(item);
		}

		switch (item.getItemId()) {

			// ユーザーアカウント
			case R.id.fab12:

				startWebView(this, R.string.setting_account);

				break;

			// 目標設定
			case R.id.fab22:
				startWebView(this, R.string.setting_target_setting);

				break;

			// 共有設定&グループ
			case R.id.fab32:
				startWebView(this, R.string.setting_group_setting);

				break;

			// 医師連携設定
			case R.id.fab42:
				startWebView(this, R.string.setting_disclosure);

				break;

			// デバイス設定
			case R.id.fab52:
				startWebView(this, R.string.setting_devices);

				break;

			// ログアウト
			case R.id.fab62:
				checkLogout();

				break;

			//配信設定
			case R.id.fab82:
				startWebView(this, R.string.setting_delivery);
				break;

			case R.id.fab02:
				startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse(BuildUtils.getShareUrl(this))) );
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Webビューに画面遷移１
	 * @param context
	 * @param resId
	 */
	private void startWebView(Context context, int resId) {
		// Passes both the full URL built from the resource string and the resource id itself to
		// SettingWebViewActivity.
		Intent intentWeb = new Intent(context, SettingWebViewActivity.class);
		intentWeb.putExtra(SETTING_URL, BuildUtils.getSettingUrl(context, getString(resId)));
		intentWeb.putExtra(SETTING_URL_LITERAL, resId);
		startActivity(intentWeb);
	}



	/**
	 * Webビューに画面遷移２
	 * @param context
	 * @param resId
	 */
	private void startWebViewWithGoogleFit(Context context, int resId) {
		// Same extras as startWebView, but the target is SettingWebViewWithGooglefitActivity.
		Intent intentWeb = new Intent(context, SettingWebViewWithGooglefitActivity.class);
		intentWeb.putExtra(SETTING_URL, BuildUtils.getSettingUrl(context, getString(resId)));
		intentWeb.putExtra(SETTING_URL_LITERAL, resId);
		startActivity(intentWeb);
	}

	/**
	 * mErrorCount is a static counter shared across the app, so errors raised on other screens
	 * also show here.
	 */
	private void setAlertText() {
		if (CommonNetwork.mErrorCount > 0) {
			errMsg.setText(getString(R.string.home_no_latestdata));
		} else {
			errMsg.setText("");
		}
	}

	/**
	 * Opens the data-receive screen if ArklayBaseActivity reports a paired device, otherwise the
	 * pairing screen. The dialog is dismissed first in both cases.
	 */
	private void goToArklay(Context context){

		mDeviceDialog.dismiss();

		Intent i;

		if(ArklayBaseActivity.isPairing(this)){
			i = new Intent(context, DataReciveActivity.class);
		} else{
			i = new Intent(context, PairingActivity.class);
		}

		startActivity(i);
	}

	private void goToSanwa(Context context){

		mDeviceDialog.dismiss();

		Intent i;

		if(SanwaBaseActivity.isPairing(this)){
			// Fully qualified names are used because the imported DataReciveActivity and
			// PairingActivity refer to the arklay package.
			i = new Intent(context, jp.welvovan.karte.devices.sanwa.DataReciveActivity.class);
		}else{
			i = new Intent(context, jp.welvovan.karte.devices.sanwa.PairingActivity.class);
		}

		startActivity(i);
	}

	private void goToAandDBP(Context context){
		mDeviceDialog.dismiss();

		Intent i;

		// The model string selects which stored pairing AandDBaseActivity checks. goToAandDWS uses
		// UC352 in the same way.
		if(AandDBaseActivity.isPairing(this, "UA651")){
			i = new Intent(context, UA651DataReciveActivity.class);
		} else{
			i = new Intent(context, UA651PairingActivity.class);
		}

		startActivity(i);
	}

	private void goToAandDWS(Context context){
		mDeviceDialog.dismiss();
		Intent i;

		if(AandDBaseActivity.isPairing(this, "UC352")){
			i = new Intent(context, UC352DataReciveActivity.class);
		} else{
			i = new Intent(context, UC352PairingActivity.class);
		}

		startActivity(i);
	}

	/**
	 * Unlike the other goTo methods, this one leaves the device dialog as it is.
	 */
	private void goToFukuda(Context context){
		Intent intentFukuda = new Intent(context, FukudaActivity.class);
		startActivityForResult(intentFukuda , QR_REQUEST_CODE);
	}

	private void goToStp(Context context){
		mDeviceDialog.dismiss();
		// API 23 and above opens OmronBaseActivity; older versions open BlueToothActivity.
		if(Build.VERSION.SDK_INT>= 23){
			Intent intentStp = new Intent(context, OmronBaseActivity.class);
			startActivity(intentStp);

		}else{
			Intent intentStp = new Intent(context, BlueToothActivity.class);
			startActivity(intentStp);
		}
	}

	/**
	 * Below API 23 permissions are granted at install, so it goes straight to goToStp. On 23 and
	 * above without coarse location, it explains and then requests coarse and fine with code 0.
	 * Either button dismisses the device dialog.
	 */
	protected void checkPermissionLocation(){
		if(Build.VERSION.SDK_INT>= 23 && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.permission_ble_message));
			builder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//許可
					String[] permissions = {android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION};
					ActivityCompat.requestPermissions(Home2Activity.this, permissions, 0);
					mDeviceDialog.dismiss();
				}
			});
			builder.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//許可しない
					mDeviceDialog.dismiss();
				}
			});
			builder.show();

			return;
		}
		else{
			goToStp(this);
		}
	}

	private void goToHRJoint(Context context, int deviceType){

		// Only an adapter that exists and is enabled opens RenberoActivity. The device dialog is
		// dismissed only on that path, so it stays open after either toast.
		NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		//NFCアダプタが搭載され有効かどうか
		if(nfcAdapter!=null&&nfcAdapter.isEnabled()){
			mDeviceDialog.dismiss();
			Intent i = new Intent(context, RenberoActivity.class);

			//デバイスタイプを渡す
			i.putExtra("deviceTypekey",deviceType);

			startActivity(i);

		} else if(nfcAdapter==null){
			Toast.makeText(this, "NFCが搭載されていません。", Toast.LENGTH_LONG).show();

		} else {

			Toast.makeText(this, "NFCをONにしてください", Toast.LENGTH_SHORT).show();

			// Opens the system NFC settings with request code 1.
			Intent btSettingsIntent = new Intent(Settings.ACTION_NFC_SETTINGS);
			startActivityForResult(btSettingsIntent, 1);

		}

	}

	/**
	 * Online, this starts the ad, notification, clinic image and user profile requests. Their
	 * completions post viewUpdate, and NetworkNotifications writes into tvNotification itself.
	 * Offline, viewUpdate draws only what the database already holds.
	 */
	private void checkViewUpdate(){

		boolean isConnected = NetworkUtils.isNetworkConnect(this);

		if(isConnected){
			NetworkAdList nal = new NetworkAdList();
			nal.getAdList(this, mDb, mUserId, mAccessToken,this);

			NetworkNotifications.getNotifications(this, mDb, mUserId, mAccessToken, tvNotification);

			NetworkClinic nc = new NetworkClinic();
			nc.getClinicImage(this, mDb, mUserId, mAccessToken, ivClinic, ivWelvovan, this);

			//ユーザー名の取得
			getUserData(mAccessToken);

		}else{
			viewUpdate();
		}

	}

	/**
	 * hasData is not read. The redraw is posted because the callback may arrive off the UI thread.
	 */
	@Override
	public void adAccessDone(boolean hasData) {

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				viewUpdate();
			}
		});

	}

	/**
	 * After posting the redraw, this starts another ad list fetch with this activity as listener,
	 * so ads are requested again once the clinic data is in.
	 */
	@Override
	public void clinicAccessDone(boolean hasData) {

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				viewUpdate();
			}
		});

		NetworkAdList nal = new NetworkAdList();
		nal.getAdList(this, mDb, mUserId, mAccessToken,this);
	}

	/**
	 * The name is set only for a non-zero user id. The notification count is set only when
	 * non-zero, so a count that drops to 0 leaves the old number shown.
	 */
	private synchronized void viewUpdate() {

		// データ表示
		if (mUserId != 0) {
			String name = mDb.getUserName(mUserId);
			mTvUserName.setText(String.format("%s%s", name, getString(R.string.txt_ex_name)));
		}

		int shareNotification = mDb.getShareNotification(mUserId);
		if (shareNotification != 0) {
			tvNotification.setText(String.valueOf(shareNotification));
		}

		//クリニックのアイコン取得
		Pair<String, byte[]> pair = mDb.getClinicLogoInfo(mUserId);

		// Stored logo bytes take precedence over a logo URL. With neither, or with no row, the
		// default icon is set. Only the bytes path hides ivWelvovan here.
		if(pair!=null) {
			if (pair.second != null) {
				Bitmap bitmap = ImageUtils.getBitmapFromByte(pair.second);
				ivClinic.setVisibility(View.VISIBLE);
				ivClinic.setImageBitmap(bitmap);
				ivWelvovan.setVisibility(View.GONE);

			} else if (pair.first != null) {
				Glide.with(this).load(pair.first).asBitmap().into(ivClinic);
			} else {
				NetworkClinic.setWelvovanIcon(ivWelvovan, ivClinic);
			}
		}

		else{
			NetworkClinic.setWelvovanIcon(ivWelvovan, ivClinic);
		}

		//DBから広告を表示する
		if (mNal == null) {
			mNal = new NetworkAdList();
			mNal.getAdListWithListener(this,mDb, mUserId, mAccessToken, this);
		}
	}

	/**
	 * Linear search by exact path. It returns the first match, or null, which leaves the image
	 * width at 0 in adList, so the image is drawn at its natural size.
	 */
	protected BitmapFactory.Options getImageOptions(ArrayList<NetworkAdList.BitmapList> list, String search){

		for (NetworkAdList.BitmapList bl : list) {
			if (bl.path.equals(search)) {
				return bl.options;
			}
		}
		return null;
	}

	/**
	 * Builds one HTML page from the ad array, one fragment per enabled entry. Any exception, such
	 * as a missing key, drops the whole page and nothing is loaded. The WebView is touched only
	 * inside the runnable posted to mHandler.
	 */
	@Override
	public void adList(JSONArray adJson, ArrayList<NetworkAdList.BitmapList> list){


		try {


			// Screen metrics give the width in density-independent units for the image scaling
			// check below.
			WindowManager wm = getWindowManager();
			Display display = wm.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);

			// Declared final so the posted runnable can read it after this method returns.
			final StringBuffer html = new StringBuffer();
			html.append("<!DOCTYPE html><html><head>" +
					"<title></title><meta charset='utf-8'><meta name='description' content=''>" +
					"<meta name='author' content=''><meta name='viewport' content='width=device-width, initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no'>" +
					"</head><body><center>");


			for (int i = 0; i < adJson.length(); i++) {

				JSONObject jo = adJson.getJSONObject(i);
				// getBoolean and getString throw JSONException for a missing key, which ends the
				// loop for all remaining entries.
				boolean enable = jo.getBoolean("enable_flag");
				if (!enable) continue;

				String urlStr = jo.getString("link_url");

				String image = jo.getString("link_image");

				int imageWidth = 0;
				// A JSON null comes back from getString as the text "null", hence the string
				// comparison next to the empty check.
				if (image != null && image.length() > 0 && !image.equals("null")) {

					BitmapFactory.Options options = getImageOptions(list, image);

					if (options != null) {
						imageWidth = options.outWidth;
					}

				}

				String name = jo.getString("link_name");
				String linkText = jo.getString("link_text");

				// With a URL, the fragment is an image link, otherwise a name-and-text link,
				// otherwise a text-only link. An entry with no image and no text adds nothing.
				if (urlStr != null && urlStr.length() > 0) {
					if (image != null && image.length() > 0 && !image.equals("null")) {

						String linkStr;
						//画面幅より大きい画像は幅に合わせて縮小
						if (imageWidth > ((metrics.widthPixels / metrics.density) - 20)) {
							// %% yields a literal percent sign in the format. htmlEncode escapes
							// quotes and angle brackets, so the values cannot end the attribute or
							// tag early.
							linkStr = String.format("<a href='%s'><img src='%s' style='width:100%%;height:auto;'/></a><br>", TextUtils.htmlEncode(urlStr), TextUtils.htmlEncode(image));
						} else {
							linkStr = String.format("<a href='%s'><img src='%s' /></a><br>", TextUtils.htmlEncode(urlStr), TextUtils.htmlEncode(image));
						}
						html.append(linkStr);
					} else if (name != null && name.length() > 0 && linkText != null && linkText.length() > 0) {
						html.append(String.format("<a href='%s'>%s<br/>%s</a><br>", TextUtils.htmlEncode(urlStr), TextUtils.htmlEncode(name), TextUtils.htmlEncode(linkText)));
					} else if (linkText != null && linkText.length() > 0) {
						html.append(String.format("<a href='%s'>%s</a><br>", TextUtils.htmlEncode(urlStr), TextUtils.htmlEncode(linkText)));
					}
				} else {
					if (image != null && image.length() > 0 && !image.equals("null")) {
						String imageStr;
						if (imageWidth > (metrics.widthPixels / metrics.density - 20)) {
							imageStr = String.format("<img src='%s' style='width:100%%;height:auto;'/><br>", TextUtils.htmlEncode(image));
						} else {
							imageStr = String.format("<img src='%s' /><br>", TextUtils.htmlEncode(image));
						}

						html.append(imageStr);
					} else if (name != null && name.length() > 0 && linkText != null && linkText.length() > 0) {
						html.append(String.format("%s<br/>%s<br>", TextUtils.htmlEncode(name), TextUtils.htmlEncode(linkText)));
					} else if (linkText != null && linkText.length() > 0) {
						html.append(String.format("%s<br>", TextUtils.htmlEncode(linkText)));
					}
				}
			}

			html.append("</center></body></html>");
			// Activity[Uiスレッド]で実行する場合
			mHandler.post(new Runnable() {
				@Override
				public void run() {

					// The settings are reapplied on every adList call, before the page loads.
					mWebView.getSettings().setJavaScriptEnabled(true);
					mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
					mWebView.getSettings().setLoadWithOverviewMode(true);
					mWebView.getSettings().setUseWideViewPort(true);

					mWebView.getSettings().setDomStorageEnabled(true);
					mWebView.setVerticalScrollbarOverlay(true);
					mWebView.setVerticalScrollBarEnabled(false);
					mWebView.setHorizontalScrollbarOverlay(true);
					mWebView.setHorizontalScrollBarEnabled(false);

					mWebView.getSettings().setAllowFileAccess(true);
					mWebView.getSettings().setAppCacheEnabled(false);
					mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

					mWebView.loadDataWithBaseURL("", html.toString(), "text/html", "UTF-8", "");
					mWebView.setWebChromeClient(new WebChromeClient() {
						@Override
						public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
							return super.onJsAlert(view, url, message, result);
						}

						@Override
						public void onProgressChanged(WebView view, int newProgress) {
						}

						@Override
						public boolean onConsoleMessage (ConsoleMessage consoleMessage){
							// Returning true marks console messages as handled, so they are not
							// logged.
							return true;
						}
					});

					mWebView.setWebViewClient(new WebViewClient() {
						// Every tapped link goes to an outside app through ACTION_VIEW. Returning
						// true keeps the WebView on the ad page.
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							Uri uri = Uri.parse(url);
							Intent i = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(i);
							return true;
						}
						@Override
						public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
						}
					});
				}
			});


		}catch(Exception ex){
			ex.printStackTrace();
		}

		//リロードを可能とするため
		mNal = null;
	}

	/**
	 * Needs a connection, then asks for confirmation. "はい" calls logout with the cached user id
	 * and token; the negative button only closes the dialog.
	 */
	private void checkLogout(){

		boolean isConnected = NetworkUtils.isNetworkConnect(this);
		if (!isConnected) {
			ToastUtils.networkErrorToast(this);
			return;
		}

		new AlertDialog.Builder(this)
				.setTitle("確認")
				.setMessage("ログアウトします。よろしいですか？")

				.setPositiveButton("はい", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						logout(Home2Activity.this,mDb, mUserId, mAccessToken);


					}
				})
				.setNegativeButton("いいえ", null)
				.show();

	}


	/**
	 * ユーザー情報の取得
	 * @param token
	 */
	private void getUserData(String token) {
		// Handles the profile response. 200 updates the account row and the name label; 401 sends
		// message 0 to the base-class handler; any other status shows a server error toast
		// carrying the status.
		CallBack callback = new CallBack() {
			@Override
			public void onResult(int status, final String result) {

				if (status == HttpURLConnection.HTTP_OK) {
					if (result == null) return;

					try {
						android.util.Log.d(TAG, result);

						JSONObject jsonObj = new JSONObject(result);


						Integer id = jsonObj.getInt("id");
						// Height and weight arrive as strings. A non-numeric value throws
						// NumberFormatException, which is caught below, so the name label is not
						// updated.
						Float height = Float.parseFloat(jsonObj.getString("height"));
						Float weight = Float.parseFloat(jsonObj.getString("weight"));
						String recordedAt = jsonObj.getString("recorded_at");

						//user情報
						JSONObject jsonUser = jsonObj.getJSONObject("user");
						String email = jsonUser.getString("email");
						String nameFamily = jsonUser.getString("name_family");
						String nameGiven = jsonUser.getString("name_given");
						String birthday = jsonUser.getString("birthday");
						Integer sex = jsonUser.getInt("sex");
						String createdAt = jsonUser.getString("created_at");
						String updatedAt = jsonUser.getString("updated_at");

						// Only an existing tb_account row is updated, never inserted. A missing id
						// sends the same message 0 as a 401, to the base class's handler, which
						// logs out.
						try {
							//ユーザーデータがあるか否か
							if (mDb.isExistByUserId(id, "tb_account")) {
								// The three null arguments are passed for fields this response
								// does not supply.
								mDb.updateAccount(id, height, weight, null, null, null, email, nameFamily, nameGiven, birthday, sex);

							} else {
								throw new DatabaseAccessTokenNullException("Illigal call.  UserId not founc");
							}

						} catch (DatabaseAccessTokenNullException e) {

							Home2Activity.super.mHandler.sendEmptyMessage(0);
						}

						// The full name is shown even when the id had no account row.
						mTvUserName.setText(String.format("%s %s%s", nameFamily, nameGiven, Home2Activity.this.getString(R.string.txt_ex_name)));


					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

				} else if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {

					Home2Activity.super.mHandler.sendEmptyMessage(0);

				} else {
					ToastUtils.serverErrorToast(Home2Activity.this, status);
				}
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onProgress() {
			}
		};

		try {
			// The token is appended directly to the path with no separator added here.
			String url = BuildUtils.getDomain(this) + "/api/v1/patient" + token;

			HTTPAsyncTask asyncTask = new HTTPAsyncTask(this, callback, null, null, "GET");
			// THREAD_POOL_EXECUTOR lets this request run alongside the other fetches instead of
			// queuing behind them on the serial default executor.
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

		} catch (Exception e) {
			e.printStackTrace(System.err);

		}
	}

	//SharedPreferencesの呼び出し
	@SuppressWarnings("unused")
	private void deletePinFlag(){
		// Every key in the "activitylog" preferences is removed on each onCreate.
		final String SHARED_ACTIVITY = "activitylog";

		SharedPreferences prefs = getSharedPreferences(SHARED_ACTIVITY, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.clear();
		editor.commit();
		editor.apply();
	}


	/**
	 * フォロー対象で情報（cavi）のON/OFF
	 * @param token
	 */

	private void getPatientConfigInfo(String token) {
		// Only a 200 response is handled; other statuses are ignored. Each menu entry named
		// "cavis" posts one viewUpdate through mHandlerConfig, and a response without "menus"
		// throws JSONException, which is caught.
		CallBack callback = new CallBack() {
			@Override
			public void onResult(int status, final String result) {

				if (status == HttpURLConnection.HTTP_OK) {
					if (result == null) return;

					try {

						JSONObject json = new JSONObject(result);
						JSONArray jAry = json.getJSONArray("menus");

						for (int i = 0; i < jAry.length(); i++) {
							String mName = jAry.getJSONObject(i).getString("name");

							if ("cavis".equals(mName)) {
								boolean isVisibleCavi = jAry.getJSONObject(i).getBoolean("visible");

								mHandlerConfig.post(new Runnable() {
									@Override
									public void run() {
										viewUpdate();
									}
								});

							}

						}


					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onProgress() {
			}
		};

		try {
			String url = BuildUtils.getDomain(this) + "/api/v2/patient/config" + token;

			HTTPAsyncTask asyncTask = new HTTPAsyncTask(this, callback, null, null, "GET");
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

		} catch (Exception e) {
			e.printStackTrace(System.err);

		}
	}

	/**
	 * Offline, only the blood pressure, cavi and labo buttons open their category screen, and the
	 * rest show a network-error toast. Online, food opens FoodFragmentActivity, and every other
	 * button opens CategoryTopFragmentActivity with its type string in CATEGORY_TYPE.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			Context context = Home2Activity.this;
			Intent intent = new Intent(Home2Activity.this, CategoryTopFragmentActivity.class);

			boolean isConnected = NetworkUtils.isNetworkConnect(context);

			if (!isConnected) {
				switch (v.getId()) {
					case R.id.btn_blood_pressure:
						intent.putExtra(CATEGORY_TYPE, "blood_pressures");
						startActivity(intent);
						break;

					case R.id.btn_cavi:
						intent.putExtra(CATEGORY_TYPE, "cavis");
						startActivity(intent);
						break;


					case R.id.btn_labo:
						intent.putExtra(CATEGORY_TYPE, "specimens");
						startActivity(intent);
						break;

					default:
						ToastUtils.networkErrorToast(context);
						break;
				}

			} else {

				switch (v.getId()) {

					case R.id.btn_action:
						intent.putExtra(CATEGORY_TYPE, "actions");
						startActivity(intent);
						break;

					case R.id.btn_motion:
						intent.putExtra(CATEGORY_TYPE, "exercises");
						startActivity(intent);
						break;

					case R.id.btn_weight:
						intent.putExtra(CATEGORY_TYPE, "weights");
						startActivity(intent);
						break;

					case R.id.btn_blood_pressure:
						intent.putExtra(CATEGORY_TYPE, "blood_pressures");
						startActivity(intent);
						break;

					case R.id.btn_blood_glucose:
						intent.putExtra(CATEGORY_TYPE, "blood_sugars");
						startActivity(intent);
						break;

					case R.id.btn_food:
						// Replaces the intent built above, so no CATEGORY_TYPE is sent to the food
						// screen.
						intent = new Intent(Home2Activity.this, FoodFragmentActivity.class);
						startActivity(intent);
						break;

					case R.id.btn_drug:
						intent.putExtra(CATEGORY_TYPE, "medicines");
						startActivity(intent);
						break;

					case R.id.btn_cavi:
						intent.putExtra(CATEGORY_TYPE, "cavis");
						startActivity(intent);
						break;

					case R.id.btn_labo:
						intent.putExtra(CATEGORY_TYPE, "specimens");
						startActivity(intent);
						break;
					default:
						break;
				}
			}
		}
	};



	/**
	 * Renders each DeviceItem label into a device_list_view row, reusing convertView when the list
	 * supplies one.
	 */
	public class DeviceAdapter extends ArrayAdapter<DeviceItem> {

		private LayoutInflater inflater;

		public DeviceAdapter(Context context, int textViewResourceId, List<DeviceItem> objects) {
			super(context, textViewResourceId, objects);

			inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			DeviceItem item = getItem(position);

			if (convertView == null) {
				// Inflating with a null parent drops the layout parameters set on the row's root
				// element.
				convertView = inflater.inflate(R.layout.device_list_view, null);
			}

			final TextView textView = convertView.findViewById(R.id.fabTitle);

			textView.setText(item.getStringItem());

			return convertView;
		}
	}

}
