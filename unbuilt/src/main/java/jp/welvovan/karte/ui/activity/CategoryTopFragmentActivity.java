/*
 * A screen for one health-record category, chosen by the "type" intent extra. It shows that
 * category's fragment, sets the toolbar title and sends QR-scan requests to the scanner activity.
 * When online, onCreate adds the fragment from selectFragment unless one was restored under TAG,
 * and wires the fragment's JS-to-native button to goToQRReader. When offline, it shows the QR
 * button and the no-network label instead. goToQRReader opens FukudaActivity for a result once
 * camera permission allows, and onActivityResult turns the returned values into a
 * FukudaRecordDialogFragment. onStart reports the toolbar title to analytics.
 */
package jp.welvovan.karte.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.welvovan.karte.Application;
import jp.welvovan.karte.R;
import jp.welvovan.karte.devices.qrcode.FukudaActivity;
import jp.welvovan.karte.devices.qrcode.FukudaRecordDialogFragment;
import jp.welvovan.karte.interfaces.HttpDeviceInterface;
import jp.welvovan.karte.network.record.NetworkAdList;
import jp.welvovan.karte.network.record.NetworkClinic;
import jp.welvovan.karte.services.ConnectionReceiver;
import jp.welvovan.karte.ui.fragment.BaseFragment;
import jp.welvovan.karte.ui.fragment.FoodFragment;
import jp.welvovan.karte.ui.fragment.WebViewFragment;
import jp.welvovan.karte.utils.DateFormatUtils;
import jp.welvovan.karte.utils.NetworkUtils;

/**
 * カテゴリごとのトップフラグメントアクティビティ
 */
public class CategoryTopFragmentActivity extends NetwokCheckActivity
        implements NetworkAdList.NetworkAdEndListener, NetworkClinic.NetworkClinicEndListener, HttpDeviceInterface {

    /*=============================================================================
        Static
     =============================================================================*/
    private static final String TAG = CategoryTopFragmentActivity.class.getSimpleName();

    /**
     * The extra key that carries the category to the scanner; onActivityResult reads the category
     * back from the returned intent under the same key.
     */
    public static final String QR_CAT = "QR_CAT";
    /**
     * The key under which the scanner returns its scanned values as a HashMap of strings.
     */
    public static final String QR_RESULT_VALUE = "fukuda_qr_value";

    /**
     * The request code for the scanner; onActivityResult handles only results that carry this
     * code.
     */
    public static final int QR_REQUEST_CODE = 1001;


    /*=============================================================================
        Variables
     =============================================================================*/
    private ImageButton  btnQR;


    /*=============================================================================
        LifeCycle
     =============================================================================*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_top);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationIcon(R.drawable.back);

        // Inetntより WebView表示するURLを取得
        final String type = getIntent().getStringExtra("type");

        // urlで渡ってくる場合は処理が変わる
        if( type.startsWith("file:") ){
            // When the type is a file: URL, the back arrow finishes the activity. For other types,
            // no navigation click listener is set here.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 戻るボタン
                    if( type.startsWith("file:") ) finish();
                }
            });
        }

        // QROnカスタムの設定
        btnQR = findViewById(R.id.imageButtonQR);

        //Fragmentを読み込み
        boolean isConnect = NetworkUtils.isNetworkConnect(getApplicationContext());
        // Finds a fragment already kept under TAG, such as one the fragment manager restored after
        // recreation, so that a second copy is not added.
        Fragment fragments = getSupportFragmentManager().findFragmentByTag(TAG);
        // & does not short-circuit, but both operands are plain booleans. A fragment is added
        // only when both hold and none was restored.
        if(type != null & isConnect) {

            if (fragments == null) {
                fragments = selectFragment(type);
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragments, TAG).commit();
            } else if ("weights".equals(type)) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
            // Runs the queued add immediately instead of on a later pass of the main loop.
            getSupportFragmentManager().executePendingTransactions();

            // JS2Native
            BaseFragment bf = (BaseFragment)fragments;
            // The cast requires the fragment, whether new or restored, to be a BaseFragment. The
            // callback passes the page's URL to goToQRReader, which opens the scanner only when
            // that URL matches the type.
            bf.setOnJS2NativeBtnClickListener(new BaseFragment.OnJS2NativeBtnClickListener() {
                @Override
                public void onJS2NativeBtnClicked(String urlStr) {
                    goToQRReader(type, urlStr);
                }
            });

            // Online with a type, the QR button and the no-network label are hidden, whether the
            // fragment was loaded here or restored.
            btnQR.setVisibility(View.GONE);
            findViewById(R.id.no_network_label).setVisibility(View.GONE);

        } else {
            // Reached when offline, or when type is null. The QR button becomes the way to start a
            // scan here.
            btnQR.setVisibility(View.VISIBLE);
            findViewById(R.id.no_network_label).setVisibility(View.VISIBLE);
        }

        // Treats the toolbar's first child as the title TextView. The title is picked by the type,
        // and any type not listed, such as a file: URL, gets a blank title.
        TextView v = (TextView) toolbar.getChildAt(0);
        switch (type) {
            case "actions":
                v.setText(getString(R.string.action_title));
                break;
            case "exercises":
                v.setText(getString(R.string.motion_title));
                break;
            case "weights":
                v.setText(getString(R.string.weight_title));
                break;
            case "blood_pressures":
                v.setText(getString(R.string.blood_title));
                break;
            case "blood_sugars":
                v.setText(getString(R.string.glucose_title));
                break;
            case "cat_food":
                v.setText(getString(R.string.food_title));
                break;
            case "specimens":
                v.setText(getString(R.string.specimens_title));
                break;
            case "cavis":
                v.setText(getString(R.string.cavis_title));
                break;
            case "medicines":
                v.setText(getString(R.string.medicines_title));
                break;
            default:
                v.setText("");
                break;
        }

        // The button passes a null URL, which goToQRReader accepts for any of the three scan
        // categories.
        btnQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToQRReader(type,null);
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();

        // Reads back the title that onCreate set from the type.
        TextView v = (TextView) ((Toolbar) findViewById(R.id.toolbar)).getChildAt(0);

        // GA ScreenName
        Tracker t = ((Application) getApplication()).getTracker();
        // The screen name is the visible title, so every category is reported as a separate
        // screen.
        t.setScreenName(v.getText().toString());
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // AppsFlyer View
        Map<String, Object> eventValue = new HashMap<>();
        try {
            // The title is URL-encoded as UTF-8 to form the event name, so a Japanese title
            // becomes %-escaped bytes and a blank title gives an empty name. UTF-8 is always
            // supported, so the catch is not reached in practice.
            String encodedString = URLEncoder.encode(v.getText().toString(), "UTF-8");
            AppsFlyerLib.getInstance().trackEvent(this, encodedString, eventValue);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * カテゴリーによってフラグメント振り分け
     */
    private Fragment selectFragment(String type) {

        Fragment fragment;

        // 体重の場合は、SOFT_INPUT_ADJUST_RESIZEにメニューが表示されない
        // 体重記録のメニューを表示するため。
        if("weights".toLowerCase().equals(type)){
            // Here the literal is lowercased, not type, so only an exact "weights" matches. The
            // food check below lowercases type, so "CAT_FOOD" matches too.
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }


        if(type.toLowerCase().equals("cat_food")) {

            // When offline, the refresh is skipped, but the food fragment is still created.
            if(NetworkUtils.isNetworkConnect(this)) {
                // 食物の場合、食物データをここで更新いただく

                Intent messageIntent = new Intent();
                messageIntent.putExtra("RECEIVE_DATE", DateFormatUtils.getChoiceDate(new Date()));
                messageIntent.putExtra("RECEIVE_MESSAGE", "RECEIVE_MSG_FOOD");
                // Calls onReceive directly rather than through the system. It passes today's date
                // from DateFormatUtils.getChoiceDate and the message RECEIVE_MSG_FOOD, before the
                // fragment is built.
                ConnectionReceiver connectionReceiver = new ConnectionReceiver();
                connectionReceiver.onReceive(this, messageIntent);

            }
            fragment = new FoodFragment();

        } else {

            // Every other type, including a file: URL, is passed unchanged to the web view
            // fragment.
            fragment = WebViewFragment.newInstance(type);
        }

        return fragment;
    }

    public void goToQRReader(String type, String urlStr) {

        // & binds tighter than ||, so the test means: urlStr is null, or it is the cavi URL with
        // type cavis, or the bloodpressure URL with type blood_pressures, or the examination URL
        // with type specimens. A null urlStr stops at the first operand, so the equals calls never
        // see null. For example, the cavi URL with type "weights" fails.
        if(urlStr == null || urlStr.equals("krateqr://karte.welvovan.jp?cavi") & type.equals("cavis") ||
                urlStr.equals("krateqr://karte.welvovan.jp?bloodpressure") & type.equals("blood_pressures") ||
                urlStr.equals("krateqr://karte.welvovan.jp?examination") & type.equals("specimens")) {
            // A null URL still needs one of the three scan categories. For example, a QR button
            // tap on "weights" does nothing.
            if(type.equals("cavis") || type.equals("blood_pressures") || type.equals("specimens")) {

                // <-- M-6.0対応
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                        ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) ==
                                PackageManager.PERMISSION_GRANTED) {

                    // Reached below API 23, where no runtime check applies, or when CAMERA has
                    // already been granted. The scan result comes back to onActivityResult under
                    // QR_REQUEST_CODE.
                    Intent intentFukuda = new Intent(this, FukudaActivity.class);
                    intentFukuda.putExtra(QR_CAT, type);
                    startActivityForResult(intentFukuda, QR_REQUEST_CODE);

                } else {

                    // Reached only on API 23 and above, where Activity.requestPermissions exists.
                    // It asks for the camera with request code 99 and does not open the scanner; a
                    // later call finds the permission granted and starts the scan.
                    final String[] permissions = {
                            android.Manifest.permission.CAMERA
                    };
                    requestPermissions(permissions, 99);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Only a successful scanner result is used. A cancelled scan or any other request code is
        // ignored.
        if (requestCode == QR_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                HashMap<String, String> arrayList =
                        (HashMap<String, String>)intent.getSerializableExtra(QR_RESULT_VALUE);
                String type = (String) intent.getSerializableExtra(QR_CAT);

                FukudaRecordDialogFragment frd = new FukudaRecordDialogFragment().newInstance(arrayList,type);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(frd, null);
                // commitAllowingStateLoss adds the dialog even after the activity's state has been
                // saved, at the price of losing the dialog if the activity is then restored from
                // that state.
                ft.commitAllowingStateLoss();
            }
        }
    }

    /**
     * The ad-list, clinic and device callbacks take no action in this screen.
     */
    @Override
    public void adAccessDone(boolean isSuccess) {
    }

    @Override
    public void onSuccess() { }

    @Override
    public void onFailed() {}

    @Override
    public void clinicAccessDone(boolean isSuccess) {
    }

}
