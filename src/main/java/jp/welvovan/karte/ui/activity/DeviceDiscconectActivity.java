/*
 * Shows a confirmation screen after a device link is released, naming the device passed in the
 * "devicename" extra. The toolbar's up arrow goes back, and the clear button simply closes the
 * screen.
 */
package jp.welvovan.karte.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.beardedhen.androidbootstrap.AwesomeTextView;

import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.base.BaseActivity;

public class DeviceDiscconectActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.byod_disconected);
        Toolbar toolbar = findViewById(R.id.byod_sync_state_toolbar);
        setSupportActionBar(toolbar);
        // The action bar exists only after setSupportActionBar, so this null check guards the
        // empty title and up-arrow setup.
        if (getSupportActionBar() != null){
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationIcon(R.drawable.navi_menu_back);
        Intent intent = getIntent();
        // Without a device name there is nothing to report, so the activity finishes; return stops
        // the rest of onCreate from filling views of a closing screen.
        if (intent == null || intent.getStringExtra("devicename") == null){
            finish();
            return;
        }
        String devicename = intent.getStringExtra("devicename");
        TextView result = findViewById(R.id.byod_disconnected_clear_result);
        // For example, devicename "Watch" gives a message saying that device linking for Watch was
        // released.
        result.setText(devicename+"の機器連携を解除しました。");

        AwesomeTextView clearIcon = findViewById(R.id.byod_tutorial_check_icon);
        clearIcon.setTextColor(Color.WHITE);
        LinearLayout conectButton = findViewById(R.id.byod_table_clear_button);
        conectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow is routed to onBackPressed, and the item is still handed to the superclass,
        // whose result is returned.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
