/*
 * Shows an update prompt whose message and store link come from the launching intent's extras, and
 * opens that link in a viewer when the button is tapped. The static isShowing flag is true from
 * onCreate until onDestroy, and each onStart reports a screen view to the application's analytics
 * tracker.
 */
package jp.welvovan.karte.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import jp.welvovan.karte.KarteApplication;
import jp.welvovan.karte.R;

public class GoPlayStoreActivity extends Activity {

    public static boolean isShowing;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        isShowing = true;
        String storeUrl = getIntent().getStringExtra("key_store_url");
        String updateMessage = getIntent().getStringExtra("key_update_message");
        setContentView(R.layout.activity_go_play_store);
        findViewById(R.id.go_store_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // storeUrl is read once in onCreate and captured here, so every tap opens the same
                // link.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(storeUrl));
                GoPlayStoreActivity.this.startActivity(intent);
            }
        });
        ((TextView) findViewById(R.id.update_text)).setText(updateMessage);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        isShowing = false;
    }

    @Override
    public final void onStart() {
        super.onStart();
        KarteApplication karteApplication = (KarteApplication) getApplication();
        Tracker tracker = karteApplication.telemetryClient;
        // The screen is named by its runtime class and sent on every start, so returning to it
        // counts again.
        tracker.setScreenName(getClass().getName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
