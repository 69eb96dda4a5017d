/*
 * A screen that hosts a FoodFragment in the category layout under the food title. On first
 * creation, when online, it hands a ConnectionReceiver a food message dated today before creating
 * the fragment. A fragment already in the container, as after recreation, is kept without that
 * step. onStart reports the class name to Google Analytics and AppsFlyer.
 */
package jp.welvovan.karte.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.welvovan.karte.Application;
import jp.welvovan.karte.R;
import jp.welvovan.karte.services.ConnectionReceiver;
import jp.welvovan.karte.ui.fragment.FoodFragment;
import jp.welvovan.karte.utils.DateFormatUtils;
import jp.welvovan.karte.utils.NetworkUtils;

/**
 * 食べ物Fragmentアクティビティ
 */
public class FoodFragmentActivity extends NetwokCheckActivity {

    /*=============================================================================
        Static
     =============================================================================*/
    private static final String TAG = FoodFragmentActivity.class.getSimpleName();


    /*=============================================================================
        LifeCycle
     =============================================================================*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_top);

        // QRボタンとネットワーク未接続ラベルは非表示
        findViewById(R.id.imageButtonQR).setVisibility(View.GONE);
        findViewById(R.id.no_network_label).setVisibility(View.GONE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationIcon(R.drawable.back);

        // Fragmentを読み込み
        Fragment fragments = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Looks up the fragment by container id because it is added without a tag. A restored
        // fragment skips selectFragment, so no food message is sent.
        if(fragments == null) {
            fragments = selectFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragments).commit();
            // Runs the add at once rather than on a later pass of the main loop.
            getSupportFragmentManager().executePendingTransactions();
        }

        // Treats the toolbar's first child as the title TextView. The title is always the food
        // title.
        TextView v = (TextView) toolbar.getChildAt(0);
        v.setText(getString(R.string.food_title));

    }

    @Override
    public void onStart() {
        super.onStart();

        // GA ScreenName
        Tracker t = ((Application) getApplication()).getTracker();
        // Reports the fully qualified class name, unlike CategoryTopFragmentActivity, which
        // reports the visible title.
        t.setScreenName(getClass().getName());
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // AppsFlyer View
        Map<String,Object> eventValue = new HashMap<>();
        AppsFlyerLib.getInstance().trackEvent(this, getClass().getName(), eventValue);
    }

    /**
     * 食べ物フラグメントを生成
     */
    private Fragment selectFragment() {

        // When offline, the message is skipped and the fragment is still returned.
        if(NetworkUtils.isNetworkConnect(this)) {
            // 食物の場合、食物データをここで更新いただく

            Intent messageIntent = new Intent();
            messageIntent.putExtra("RECEIVE_DATE", DateFormatUtils.getChoiceDate(new Date()));
            messageIntent.putExtra("RECEIVE_MESSAGE", "RECEIVE_MSG_FOOD");
            ConnectionReceiver connectionReceiver = new ConnectionReceiver();
            // Calls onReceive directly rather than through the system, passing today's date and
            // RECEIVE_MSG_FOOD.
            connectionReceiver.onReceive(this, messageIntent);

        }
        return new FoodFragment();
    }

}
