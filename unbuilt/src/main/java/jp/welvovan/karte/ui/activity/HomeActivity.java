/*
 * Home screen that routes taps on category buttons, device floating-action entries and options
 * menu items to other activities, and shows the user name, notification count, clinic logo, ads
 * and a data error line. onCreate loads mDb, mUserId and mAccessToken, which the refresh requests
 * then use. Online, checkViewUpdate starts those requests and the ad and clinic callbacks post
 * viewUpdate to redraw from the database; offline, viewUpdate runs at once. Device readings
 * arriving as intent extras open RecordDialogFragment. Two local broadcast receivers, registered
 * in onResume and removed in onPause, trigger further refreshes.
 */
package jp.welvovan.karte.ui.activity;

import android.Manifest;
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
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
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
import jp.welvovan.karte.adapter.AdListAdapter;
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
import jp.welvovan.karte.models.Ads;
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
import jp.welvovan.karte.widgets.MeasuredListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renbero.HRJoint.DataHRJoint;

/**
 * ホーム画面。
 */
public class HomeActivity extends NetwokCheckActivity implements NetworkAdList.NetworkAdEndListener,
        NetworkClinic.NetworkClinicEndListener , HttpDeviceInterface {

    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * Request code used with startActivityForResult when goToFukuda opens FukudaActivity.
     */
    public static final int QR_REQUEST_CODE = 1001;
    public static final String QR_RESULT_VALUE = "fukuda_qr_value";
    /**
     * Intent extra key under which the click listener puts the category name, such as "weights" or
     * "cavis", before starting CategoryTopFragmentActivity.
     */
    public static final String CATEGORY_TYPE = "type";
    // WebView用の値
    public static final String SETTING_URL = "setting_url";
    /**
     * Extra key for the raw string resource id, which startWebView sends next to the built address
     * under SETTING_URL.
     */
    public static final String SETTING_URL_LITERAL = "setting_url_literal";
    // Request Code
    private static final int REQUEST_CAMERA = 99;

    private MeasuredListView mListViewAd;
    private TextView errMsg;
    private DatabaseHelper mDb;
    /**
     * Read from the database in onCreate for mUserId and passed to the ad, notification, clinic,
     * user-data and logout calls; it stays null when the token lookup throws.
     */
    private String mAccessToken;
    /**
     * User id from the database; viewUpdate skips the name lookup when it is 0.
     */
    private int mUserId;
    /**
     * Created in onCreate on the UI thread; the broadcast receivers and the ad and clinic
     * callbacks post their redraws through it.
     */
    private Handler mHandler;
    /**
     * Separate handler used only to post the cavi visibility change from the config response.
     */
    private Handler mHandlerConfig;
    private FloatingActionMenu mFabMenu;
    /**
     * btnDummy takes the place of btnCavi when the server config hides the cavi menu, and
     * setCaviView keeps exactly one of the two visible.
     */
    private ImageButton btnCavi, btnDummy;
    /**
     * The clinic logo and the default icon share a spot; viewUpdate hides ivWelvovan when it shows
     * stored logo bytes in ivClinic.
     */
    private ImageView ivWelvovan,ivClinic;
    private TextView mTvUserName,tvNotification;

    private FloatingActionButton fabFukuda;
    // テルモデバイス使用　重複登録回避用。デバイスから取得した値のDateを比較
    private static Calendar lastRenberoData = null;

    /**
     * ホーム画面のボタン・FAB の ActionListener
     */
    private View.OnClickListener clickListener = (v)-> {
        Context context = HomeActivity.this;
        // One intent is built for all category buttons and each case only adds its CATEGORY_TYPE
        // extra; the food and device cases never use it.
        Intent intent = new Intent(HomeActivity.this, CategoryTopFragmentActivity.class);
        // オフライン or デバイス使用の場合は処理を分岐する
        if (!NetworkUtils.isNetworkConnect(context) && !isDeviceRelation(v.getId())) {
            // An offline tap on a category button stops here with a toast. Device buttons pass
            // isDeviceRelation, so they work without network: offline, fabArklay still reaches
            // goToArklay, while btn_weight only shows the toast.
            ToastUtils.networkErrorToast(context);
        }else {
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
                case R.id.btn_drug:
                    intent.putExtra(CATEGORY_TYPE, "medicines");
                    startActivity(intent);
                    break;
                case R.id.btn_food:
                    startActivity(new Intent(HomeActivity.this, FoodFragmentActivity.class));
                    break;
                case R.id.btn_cavi:
                    intent.putExtra(CATEGORY_TYPE, "cavis");
                    startActivity(intent);
                    break;
                case R.id.btn_labo:
                    intent.putExtra(CATEGORY_TYPE, "specimens");
                    startActivity(intent);
                    break;
                case R.id.fabAandDbp:
                    goToAandDBP(HomeActivity.this);
                    break;
                case R.id.fabAandDws:
                    goToAandDWS(HomeActivity.this);
                    break;
                case R.id.fabStp:
                    // The Omron entry goes through the location permission check, which either
                    // calls goToStp directly or asks for permission first.
                    checkPermissionLocation();
                    break;
                case R.id.BloodPressureData:
                    // The four HRJoint buttons share goToHRJoint and differ only in device type: 0
                    // for BloodPressureData, 1 for GlucoseMeterData, 2 for PedometerData and 3 for
                    // WScaleData.
                    goToHRJoint(HomeActivity.this, 0);
                    break;
                case R.id.GlucoseMeterData:
                    goToHRJoint(HomeActivity.this, 1);
                    break;
                case R.id.PedometerData:
                    goToHRJoint(HomeActivity.this, 2);
                    break;
                case R.id.WScaleData:
                    goToHRJoint(HomeActivity.this, 3);
                    break;
                case R.id.fabArklay:
                    goToArklay(HomeActivity.this);
                    break;
                case R.id.fabSanwa:
                    goToSanwa(HomeActivity.this);
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Refreshes the whole home screen when a local broadcast with action RECEIVE_MSG_HOME_UPDATE
     * arrives; it is registered only between onResume and onPause.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null) {
                if (intent.getAction().equalsIgnoreCase("RECEIVE_MSG_HOME_UPDATE")) {

                    // The refresh is posted to mHandler, so it runs on the thread that created the
                    // handler in onCreate. It reloads ads, notifications, clinic logo and user
                    // data, then the error line, then the cavi setting using the inherited token.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            checkViewUpdate();
                            setAlertText();
                            getPatientConfigInfo(token);
                            Log.d(TAG,"view update!");

                        }
                    });
                }
            }

        }
    };


    /**
     * Listens for ACTION_CAVI_POSTED and only redraws the error line from
     * CommonNetwork.mErrorCount, posted through mHandler.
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


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar toolbar =  findViewById(R.id.toolbar);
        // The toolbar becomes the action bar with an empty title and no up arrow.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        }

        // ローカルに保存している activitylog の値を初期化する
        deletePinFlag();

        // The database, user id and token must be loaded before checkViewUpdate at the end of
        // onCreate, because the requests it starts use all three.
        mDb = new DatabaseHelper(this);
        mUserId = mDb.getUserId();
        try {
            // If no token is stored, the exception leads to logout with the still-null token, and
            // onCreate then carries on with mAccessToken null.
            mAccessToken = mDb.getAccessToken(mUserId);
        } catch (DatabaseAccessTokenNullException e) {
            logout(this, mDb, mUserId, mAccessToken);
        }

        // Both handlers bind to this thread's looper and must exist before any receiver or network
        // callback posts to them.
        mHandler = new Handler();
        mHandlerConfig = new Handler();
        FloatingActionButton programFab1 = new FloatingActionButton(this);
        programFab1.setButtonSize(FloatingActionButton.SIZE_MINI);
        programFab1.setImageResource(R.drawable.ic_edit);


        // FABとボタンのリスナー設定
        findViewById(R.id.fabAandDbp).setOnClickListener(clickListener);
        findViewById(R.id.fabAandDws).setOnClickListener(clickListener);
        findViewById(R.id.fabStp).setOnClickListener(clickListener);
        findViewById(R.id.BloodPressureData).setOnClickListener(clickListener);
        findViewById(R.id.GlucoseMeterData).setOnClickListener(clickListener);
        findViewById(R.id.PedometerData).setOnClickListener(clickListener);
        findViewById(R.id.WScaleData).setOnClickListener(clickListener);
        findViewById(R.id.fabArklay).setOnClickListener(clickListener);
        findViewById(R.id.fabSanwa).setOnClickListener(clickListener);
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

        mFabMenu = findViewById(R.id.FabMenu);
        // Touching outside the open FAB menu closes it; each device action also closes it, with
        // animation, before starting its screen.
        mFabMenu.setClosedOnTouchOutside(true);
        mFabMenu.setOnMenuToggleListener(opened -> {
        });
        mListViewAd = findViewById(R.id.listView);

        errMsg = findViewById(R.id.txt_error_message);

        Intent intent = getIntent();
        // Each extra is null when the intent lacks it, so a plain launch opens no record dialog.
        HashMap<String, String> hashMap = (HashMap<String, String>)intent.getSerializableExtra("map");
        ArrayList<DataHRJoint> renberoData = (ArrayList<DataHRJoint>) intent.getSerializableExtra("renbero");
        HashMap<String, String> arklayData = (HashMap<String, String>) intent.getSerializableExtra("arklay");
        HashMap<String, String> sanwaData = (HashMap<String, String>) intent.getSerializableExtra("sanwa");
        HashMap<String, String> anddBPData = (HashMap<String, String>) intent.getSerializableExtra("aanddBP");
        HashMap<String, String> anddWSData = (HashMap<String, String>) intent.getSerializableExtra("aanddWS");
        // The extras are checked in this order and only the first non-null one opens the record
        // dialog. Renbero data is the one case that can be rejected as a duplicate instead.
        if(hashMap != null) {
            RecordDialogFragment dkf = new RecordDialogFragment();
            dkf.show(getSupportFragmentManager(), RecordDialogFragment.class.getSimpleName());
        } else if(renberoData != null) {
            // 前回登録時と同じTerumo　Dateか
            if(isNewRenberoData(renberoData)) {
                RecordDialogFragment dkf = new RecordDialogFragment();
                dkf.show(getSupportFragmentManager(), RecordDialogFragment.class.getSimpleName());
            }else {
                ToastUtils.alreadyRegistData(this);
            }
        } else if (arklayData != null){
            RecordDialogFragment dkf = new RecordDialogFragment();
            dkf.show(getSupportFragmentManager(), RecordDialogFragment.class.getSimpleName());
        } else if (sanwaData != null){
            RecordDialogFragment dkf = new RecordDialogFragment();
            dkf.show(getSupportFragmentManager(), RecordDialogFragment.class.getSimpleName());
        } else if (anddBPData != null){
            RecordDialogFragment dkf = new RecordDialogFragment();
            dkf.show(getSupportFragmentManager(), RecordDialogFragment.class.getSimpleName());
        } else if (anddWSData != null){
            RecordDialogFragment dkf = new RecordDialogFragment();
            dkf.show(getSupportFragmentManager(), RecordDialogFragment.class.getSimpleName());
        }

        // Runs after all views are bound. Online it starts the network refreshes; offline it fills
        // the screen from the database at once.
        checkViewUpdate();

        UIKeyboardUtil.hide(this);
    }

    /**
     * Only the first element is compared, since it holds the newest date. The list must not be
     * empty, because get(0) on an empty ArrayList throws IndexOutOfBoundsException. While
     * lastRenberoData is null, every reading counts as new.
     */
    private boolean isNewRenberoData(ArrayList<DataHRJoint> renberoData){
        // データの先頭にある一番新しい日付けを比較
        DataHRJoint renbero = renberoData.get(0);
        Calendar cal = renbero.getDate();
        boolean isNew = (lastRenberoData == null || !cal.equals(lastRenberoData));
        // The newest date is stored even when it matches. Because the field is static, the
        // duplicate check carries across new HomeActivity instances in the same process.
        lastRenberoData = cal;
        return isNew;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Tracker :: Google Analytics
        Tracker t = ((Application) getApplication()).getTracker();
        // The screen name is the full class name, so each screen reports under its own name.
        t.setScreenName(getClass().getName());
        t.send(new HitBuilders.ScreenViewBuilder().build());
        // Tracker :: AppsFlyer
        Map<String, Object> eventValue = new HashMap<>();
        // AppsFlyer receives an event named after the class, with an empty value map.
        AppsFlyerLib.getInstance().trackEvent(HomeActivity.this, getClass().getName(), eventValue);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Config is fetched only when online; otherwise the cavi button keeps its current
        // visibility.
        if(NetworkUtils.isNetworkConnect(this)){
            getPatientConfigInfo(token);
        }

        setAlertText();
        // Both receivers are registered on every resume and unregistered in onPause.
        LocalBroadcastManager.getInstance(HomeActivity.this).registerReceiver(
                mMessageReceiver, new IntentFilter("ACTION_CAVI_POSTED"));
        broadCastRegisterReceiver();
    }

    /**
     * Registers receiver for RECEIVE_MSG_HOME_UPDATE with the local broadcast manager. onPause
     * removes it, and local broadcasts are not kept, so a refresh sent while paused is lost.
     */
    private void broadCastRegisterReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("RECEIVE_MSG_HOME_UPDATE");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Returning from another screen reloads everything. onStart and onResume follow, so
        // setAlertText runs again and the config is fetched there too.
        checkViewUpdate();
        setAlertText();
    }

    @Override
    protected void onPause() {
        // Receivers are removed before super.onPause, so none fire while paused; each onResume
        // adds them back.
        LocalBroadcastManager.getInstance(HomeActivity.this)
                .unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(HomeActivity.this)
                .unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * ActivityCompatで呼ばれた権限のリクエストの結果を受け取る
     * @param requestCode 権限リクエスト時にセットしたコード
     * @param permissions 権限リクエスト時にセットした権限
     * @param grantResults 権限リクエスト時の結果を返す
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Android hands back empty result arrays when a request is interrupted; returning early
        // keeps index 0 from being read.
        if (grantResults.length == 0) return;
        // A granted camera result opens the QR screen.
        if (requestCode == REQUEST_CAMERA) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                goToFukuda(this);
            } else {
                // ユーザーが 今後表示しない を選択しているか
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CAMERA)) {
                    // Reached only when, after a denial, the rationale check is false, meaning the
                    // system will not show the request again. The dialog then offers the app's own
                    // settings page instead; any other denial is ignored.
                    new AlertDialog.Builder(this)
                        .setMessage("食事画像を撮影するためには、設定画面からご自身で権限を許可して頂く必要があります。")
                        .setPositiveButton("設定画面へ", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // 設定画面を表示
                                Intent intent = new Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The package URI aims ACTION_APPLICATION_DETAILS_SETTINGS at this
                                // app's own settings page.
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("今はしない", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
                }
            }
        } else {
            // Any other code is treated as the location request from checkPermissionLocation. That
            // request uses code 0 and asks for coarse then fine location, so both entries must be
            // granted before goToStp.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED)  {
                goToStp(this);
            }else {
               // Unlike the camera branch, this dialog appears on every denial, not only after the
               // user chose not to be asked again.
               new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.setting_permission_ble_message))
                    .setPositiveButton("設定画面へ", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // 設定画面を表示
                            Intent intent = new Intent(Settings
                                    .ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("今はしない", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();

            }
        }
    }

    @Override
    public void onSuccess() {
        // Device HTTP callbacks refresh only the error line, whichever way they end.
        setAlertText();
    }

    @Override
    public void onFailed() {
        setAlertText();
    }

    /**
     * Create menu
     * @param menu The options Menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Item fab72 carries the app version as its title. It is blanked first, so it stays empty
        // if the package lookup fails.
        MenuItem item = menu.findItem(R.id.fab72);
        item.setTitle("");
        PackageManager pm = getPackageManager();

        try {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName; // バージョン
            // The version name is trimmed, so " 2.1 " shows as バージョン：2.1.
            item.setTitle("バージョン：" + versionName.trim());

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Returning true makes the menu appear.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // With no network, every menu item, logout included, only shows the error toast. Both
        // branches still return the base class result.
        if (!NetworkUtils.isNetworkConnect(this)) {
            ToastUtils.networkErrorToast(this);
            result = super.onOptionsItemSelected(item);
        }// Handle item selection
        else {
            switch (item.getItemId()) {
                case R.id.fab02:
                    // Opens the share address from BuildUtils with a generic VIEW intent and lets
                    // the system choose the handler.
                    startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse(BuildUtils.getShareUrl(this))));
                    break;
                case R.id.fab12:
                    startWebView(this, R.string.setting_account);
                    break;
                case R.id.fab22:
                    startWebView(this, R.string.setting_action_setting);
                    break;
                case R.id.fab32:
                    startWebView(this, R.string.setting_group_setting);
                    break;
                case R.id.fab42:
                    startWebView(this, R.string.setting_disclosure);
                    break;
                case R.id.fab52:
                    startWebView(this, R.string.setting_devices);
                    break;
                case R.id.fab82:
                    startWebView(this, R.string.setting_delivery);
                    break;
                case R.id.fab62:
                    checkLogout();
                    break;
                default:
                    break;
            }

            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Builds the settings page address from the string resource. It passes both the address and
     * the resource id to SettingWebViewActivity.
     */
    private void startWebView(Context context, int stringId) {
        Intent intentWeb = new Intent(context, SettingWebViewActivity.class);
        intentWeb.putExtra(SETTING_URL,
            BuildUtils.getSettingUrl(context, getString(stringId)));
        intentWeb.putExtra(SETTING_URL_LITERAL, stringId);
        startActivity(intentWeb);
    }

    /**
     * Shows the no-latest-data message while the shared CommonNetwork.mErrorCount is above zero
     * and clears the line at zero; the counter is only read here.
     */
    private void setAlertText() {
        if (CommonNetwork.mErrorCount > 0) {
            errMsg.setText(getString(R.string.home_no_latestdata));
        } else {
            errMsg.setText("");
        }
    }

    /**
     * Returns true for exactly the nine device buttons the click listener sends to device screens,
     * which lets them bypass the offline check. Category buttons and any other id give false.
     */
    private boolean isDeviceRelation(int viewId) {
        boolean isDeviceRelation = false;
        switch (viewId) {
            case R.id.fabAandDbp:
                isDeviceRelation = true;
                break;
            case R.id.fabAandDws:
                isDeviceRelation = true;
                break;
            case R.id.fabStp:
                isDeviceRelation = true;
                break;
            case R.id.BloodPressureData:
                isDeviceRelation = true;
                break;
            case R.id.GlucoseMeterData:
                isDeviceRelation = true;
                break;
            case R.id.PedometerData:
                isDeviceRelation = true;
                break;
            case R.id.WScaleData:
                isDeviceRelation = true;
                break;
            case R.id.fabArklay:
                isDeviceRelation = true;
                break;
            case R.id.fabSanwa:
                isDeviceRelation = true;
                break;
            default:
                break;
        }
        return isDeviceRelation;
    }

    private void warningOsVersion(int viewId) {
        if (viewId == R.id.fabArklay || viewId == R.id.fabSanwa) {
            if (Build.VERSION.SDK_INT != 21 && Build.VERSION.SDK_INT != 22) {
                ToastUtils.versionWarningToast(this);
            }
        }
    }

    /**
     * Opens the Arklay receive screen when pairing is already recorded, otherwise the pairing
     * screen. goToSanwa and both AandD methods follow the same pattern.
     */
    private void goToArklay(Context context) {
        mFabMenu.close(true);
        Intent i;
        if (ArklayBaseActivity.isPairing(this)) {
            i = new Intent(context, DataReciveActivity.class);
        } else {
            i = new Intent(context, PairingActivity.class);
        }
        startActivity(i);
    }

    private void goToSanwa(Context context) {
        mFabMenu.close(true);
        Intent i;
        if (SanwaBaseActivity.isPairing(this)) {
            i = new Intent(context, jp.welvovan.karte.devices.sanwa.DataReciveActivity.class);
        } else {
            i = new Intent(context, jp.welvovan.karte.devices.sanwa.PairingActivity.class);
        }
        startActivity(i);
    }

    private void goToAandDBP(Context context) {
        mFabMenu.close(true);
        Intent i;
        // The model string UA651 is passed to the pairing check here, and goToAandDWS passes UC352
        // instead.
        if (AandDBaseActivity.isPairing(this, "UA651")) {
        i = new Intent(context, UA651DataReciveActivity.class);
        }else{
        i=new Intent(context, UA651PairingActivity.class);
        }
        startActivity(i);
    }

    private void goToAandDWS(Context context) {
        mFabMenu.close(true);
        Intent i;
        if (AandDBaseActivity.isPairing(this, "UC352")) {
            i = new Intent(context, UC352DataReciveActivity.class);
        } else {
            i = new Intent(context, UC352PairingActivity.class);
        }
        startActivity(i);
    }

    private void goToFukuda(Context context) {
        Intent intentFukuda = new Intent(context, FukudaActivity.class);
        // Started for a result under QR_REQUEST_CODE, 1001.
        startActivityForResult(intentFukuda, QR_REQUEST_CODE);
    }
    

    private void goToStp(Context context) {
        mFabMenu.close(true);
        // API 23 and above open OmronBaseActivity; older versions open BlueToothActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startActivity(new Intent(context, OmronBaseActivity.class));
        } else {
            startActivity(new Intent(context, BlueToothActivity.class));
        }
    }

    /**
     * 位置情報の許可を取得済みかどうか、Android 6.0以上で実行時パーミッションを取得するようにする。
     */
    protected void checkPermissionLocation() {
        // Only coarse location is checked. Below API 23, or when it is already granted, goToStp
        // runs straight away without a dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {
            // 許可が取れていない
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.permission_ble_message));
            builder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                        // Request code 0 sends the answer to the non-camera branch of
                        // onRequestPermissionsResult, which opens goToStp only when both
                        // permissions are granted.
                        String[] array = {Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION};
                        // 許可を求める
                        ActivityCompat.requestPermissions(HomeActivity.this,
                            array, 0);
                    // The FAB menu closes whichever answer is chosen.
                    mFabMenu.close(true);
                }
            });
            builder.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mFabMenu.close(true);
                }
            });
            builder.show();
        } else {
            goToStp(this);
        }
    }

    /**
     * ジョイント本体との接続画面へ遷移
     * @param context コンテキスト情報
     * @param deviceType デバイス種別
     */
    private void goToHRJoint(Context context, int deviceType) {
        // getDefaultAdapter returns null on devices without NFC, which selects the no-NFC toast. A
        // present but disabled adapter instead opens the NFC settings under request code 1.
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);

        // NFCが搭載され、有効になっているか
        if (adapter != null && adapter.isEnabled()) {
            mFabMenu.close(true);
            Intent i = new Intent(context, RenberoActivity.class);
            // The device type of the tapped button travels under the extra key deviceTypekey.
            i.putExtra("deviceTypekey", deviceType);
            startActivity(i);

        } else if (adapter == null) {
            Toast.makeText(this, "NFCが搭載されていません。", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "NFCをONにしてください", Toast.LENGTH_SHORT).show();
            Intent btSettingsIntent = new Intent(Settings.ACTION_NFC_SETTINGS);
            startActivityForResult(btSettingsIntent, 1);
        }


    }


    /**
     * Online, it starts four requests. The ad and clinic listeners redraw through viewUpdate, the
     * notification request receives tvNotification, and getUserData writes the user name itself.
     * Offline, viewUpdate draws straight from the database instead.
     */
    private void checkViewUpdate() {
        boolean isConnected = NetworkUtils.isNetworkConnect(this);
        if (isConnected) {
            NetworkAdList nal = new NetworkAdList();
            nal.getAdList(this,mDb,mUserId,mAccessToken,this);
            NetworkNotifications.getNotifications(this, mDb, mUserId, mAccessToken,tvNotification);
            // Clinicのロゴを取得
            NetworkClinic nc = new NetworkClinic();
            nc.getClinicImage(this, mDb, mUserId, mAccessToken, ivClinic, ivWelvovan, this);
            getUserData(mAccessToken);
        } else {
            viewUpdate();
        }


    }

    @Override
    public void adAccessDone(boolean isFirst) {
        // The ad list finishing triggers a redraw on mHandler whatever isFirst is.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                viewUpdate();
            }
        });
    }

    @Override
    public void clinicAccessDone(boolean isSuccess) {
        // After the clinic request, the screen is redrawn and the ad list is requested again. One
        // checkViewUpdate therefore starts two ad list requests and can lead to several redraws.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                viewUpdate();
            }
        });
        NetworkAdList nal = new NetworkAdList();
        nal.getAdList(this,mDb,mUserId,mAccessToken,this);
    }

    /**
     * Redraws from the database only: user name, share notification count, clinic logo and ad
     * list. Being synchronized on the activity, two threads never run it at the same time.
     */
    private synchronized void viewUpdate() {
        // User id 0 skips the name lookup and leaves the name view as it was.
        if (mUserId != 0) {
          String name = mDb.getUserName(mUserId);
          mTvUserName.setText(String.format("%s%s", name, getString(R.string.txt_ex_name)));
        }

        // A count of 0 leaves the previous text in place instead of writing 0; a count of 3 shows
        // "3".
        int shareNotification = mDb.getShareNotification(mUserId);
        if(shareNotification != 0)
        tvNotification.setText(String.valueOf(shareNotification));

        // Stored logo bytes take precedence over a logo URL. Glide loads the URL into ivClinic
        // without changing ivWelvovan's visibility. If neither is present, the default icon is shown.
        Pair<String, byte[]> pair = mDb.getClinicLogoInfo(mUserId);
        if(pair != null){
            if(pair.second != null){
                Bitmap bitmap = ImageUtils.getBitmapFromByte(pair.second);
                ivClinic.setVisibility(View.VISIBLE);
                ivClinic.setImageBitmap(bitmap);
                ivWelvovan.setVisibility(View.GONE);
            }else if(pair.first != null){
                Glide.with(this).load(pair.first).asBitmap().into(ivClinic);
            }else {
                NetworkClinic.setWelvovanIcon(ivWelvovan, ivClinic);
            }
        }else {
           NetworkClinic.setWelvovanIcon(ivWelvovan, ivClinic);
        }

        // A new adapter is set on every call, so the list shows the ad rows stored for this user
        // at that moment.
        List<Ads> list = mDb.selectAd(mUserId);
        AdListAdapter adapter = new AdListAdapter(this, R.layout.item_ads_list_view, list);
        mListViewAd.setAdapter(adapter);
        mListViewAd.setVerticalScrollBarEnabled(false);
    }

    /**
     * ログアウト処理
     */
    private void checkLogout() {
        // Logout needs network. Offline, only the toast appears and nothing else happens.
        boolean isConnected = NetworkUtils.isNetworkConnect(this);
        if (!isConnected) {
            ToastUtils.networkErrorToast(this);
        } else {
            new AlertDialog.Builder(this)
                .setTitle("確認")
                .setMessage("ログアウトします。よろしいですか？")
                .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On confirmation, logout receives the same database, user id and token
                        // that onCreate loaded.
                        logout(HomeActivity.this, mDb, mUserId, mAccessToken);
                    }
                })
                .setNegativeButton("いいえ", null)
                .show();
        }
    }


    /**
     * Fetches the patient record. On success it writes height, weight and the user fields into
     * tb_account and shows the name. The parameter hides the field of the same name.
     */
    private void getUserData(String mAccessToken){
        CallBack callback = new CallBack() {
            @Override
            public void onProgress() {

            }

            @Override
            public void onResult(int code, String result) {


                // Only a 200 response with a non-null body updates the account. A 401 sends what=0 to
                // the base class's handler, which logs out; the same message is sent when no local
                // account row exists for the returned id. This class's own mHandler has no
                // handleMessage.
                if (code == HttpURLConnection.HTTP_OK) {

                    // A 200 with no body is ignored, and the stored account stays unchanged.
                    if(result == null){
                        return;
                    }
                    try {
                        Log.d(TAG,result);
                        JSONObject jsonObj = new JSONObject(result);
                        Integer id  = jsonObj.getInt("id");
                        // Height and weight arrive as strings and are parsed. A non-numeric value
                        // throws NumberFormatException, caught below, so nothing is stored or
                        // shown.
                        Float height = Float.parseFloat(jsonObj.getString("height"));
                        Float weight = Float.parseFloat(jsonObj.getString("weight"));
                        String recorded_at = jsonObj.getString("recorded_at");
                        JSONObject jsonUser = jsonObj.getJSONObject("user");
                        String email = jsonUser.getString("email");
                        String nameFamily = jsonUser.getString("name_family");
                        String nameGiven = jsonUser.getString("name_given");
                        String birthday = jsonUser.getString("birthday");
                        Integer sex = jsonUser.getInt("sex");
                        String createdAt = jsonUser.getString("created_at");
                        String updatedAt = jsonUser.getString("updated_at");

                        try {
                            // The update needs an existing tb_account row for the returned id;
                            // without one, the same logout message as a 401 is sent. The name
                            // below is still shown in both cases.
                            if (!mDb.isExistByUserId(id, "tb_account")) {
                                throw new DatabaseAccessTokenNullException("Illigal call.  UserId not founc");
                            }
                            mDb.updateAccount(id,
                                    height, weight,
                                    null, null, null,
                                    email, nameFamily, nameGiven,
                                    birthday, sex);
                        }catch (DatabaseAccessTokenNullException e) {
                            HomeActivity.super.mHandler.sendEmptyMessage(0);
                        }

                        // Shows family name, a space, given name and the suffix, whereas
                        // viewUpdate uses the single stored name with no space.
                        mTvUserName.setText(String.format("%s %s%s", nameFamily, nameGiven, getString(R.string.txt_ex_name)));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }else if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    HomeActivity.super.mHandler.sendEmptyMessage(0);
                } else {
                    // Any other status shows the server error toast with its code, for example
                    // 500.
                    ToastUtils.serverErrorToast(HomeActivity.this, code);
                }
            }

            @Override
            public void onCancel() {

            }
        };

        try {
            String url = BuildUtils.getDomain(this) + "/api/v1/patient" + mAccessToken;
            HTTPAsyncTask asyncTask = new HTTPAsyncTask(this, callback, null, null, "GET");
            // THREAD_POOL_EXECUTOR lets this GET run alongside other AsyncTasks instead of
            // queueing behind them on the default serial executor.
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } catch (Exception ex) {
            // A failure while building or starting the task is only printed, and the screen keeps
            // its current data.
            ex.printStackTrace(System.err);
        }
    }

    /**
     * ローカルに保存している activitylog の値を初期化する
     */
    private void deletePinFlag() {
        // Clears every key in the activitylog preference file, not a single flag, each time
        // onCreate runs.
        SharedPreferences prefs = this.
                getSharedPreferences("activitylog", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
        editor.apply();
    }

    /**
     * Reads the menu config and updates the cavi button. Non-200 responses, and bodies without a
     * cavis entry, leave the button as it is.
     */
    private void getPatientConfigInfo(String mAccessToken){
        CallBack callback = new CallBack() {
            @Override
            public void onProgress() {

            }

            @Override
            public void onResult(int code, String result) {

                if (code == HttpURLConnection.HTTP_OK) {

                    if(result == null){
                        return;
                    }
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        JSONArray jAry = jsonObj.getJSONArray("menus");

                        // Each menus entry named cavis posts its own update, so if several appear,
                        // the last one posted decides.
                        for (int i = 0; i < jAry.length(); i++) {

                            // menus内の cavis の表示設定を確認
                            if("cavis".equals(jAry.getJSONObject(i).getString("name"))){
                                // A missing or non-boolean visible value throws JSONException.
                                // That ends the loop, and the entry changes nothing.
                                boolean isCavi =  jAry.getJSONObject(i).getBoolean("visible");
                                // The visibility change is posted to mHandlerConfig, and
                                // viewUpdate then redraws the rest of the screen.
                                mHandlerConfig.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setCaviView(isCavi);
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
        };

        try {
            String url = BuildUtils.getDomain(this) + "/api/v2/patient/config" + mAccessToken;
            HTTPAsyncTask asyncTask = new HTTPAsyncTask(this, callback, null, null, "GET");
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }

    /**
     * After each call exactly one of btnCavi and btnDummy is visible: true shows cavi and hides
     * the dummy, false does the reverse.
     */
    private void setCaviView(Boolean isCaviVisible){
        if(isCaviVisible) {
            btnCavi.setVisibility(View.VISIBLE);
            btnDummy.setVisibility(View.GONE);
        }else {
            btnCavi.setVisibility(View.GONE);
            btnDummy.setVisibility(View.VISIBLE);
        }
    }
}
