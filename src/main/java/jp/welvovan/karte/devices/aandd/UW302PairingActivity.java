/*
 * Shows the pairing screen for the same device: it registers a PairingReceiver on the base class's
 * intent filter and sets up the status text and card animation. It also attaches listeners to
 * three buttons. A ClinicItemClickListener is posted to the main-thread handler, so it runs after
 * onCreate returns and the views are set. onDestroy removes the gatt callback and unregisters the
 * receiver.
 */
package jp.welvovan.karte.devices.aandd;

import aa.BaseReceiveActivity;
import aa.PairingFirstClickListener;
import aa.PairingReceiver;
import aa.PairingSecondClickListener;
import aa.WeightItemCellClickListener;
import aa.ClinicItemClickListener;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import jp.welvovan.karte.R;

public class UW302PairingActivity extends BaseReceiveActivity {
    public static final int NONE = 0;

    public BluetoothGattService primaryService = null;
    public BluetoothGattService secondaryService = null;
    public BluetoothGattCharacteristic commandCharacteristic = null;
    public BluetoothGattCharacteristic notifyCharacteristic = null;
    public PairingReceiver receiver = null;
    public boolean connecting = false;
    public boolean receiving = false;
    public boolean finished = false;

    public final Handler handler = new Handler();

    public TextView statusText;
    public ImageView animationView;

    public AnimationDrawable animation;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_recive_pairing);

        this.receiver = new PairingReceiver(this);
        // The flag argument exists from API 33; RECEIVER_EXPORTED lets broadcasts from outside the
        // app reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(this.receiver, BaseReceiveActivity.buildIntentFilter(), Context.RECEIVER_EXPORTED);
        } else {
            this.registerReceiver(this.receiver, BaseReceiveActivity.buildIntentFilter());
        }

        this.statusText = findViewById(R.id.aandd_dr_text_label);

        this.animationView = findViewById(R.id.aandd_dr_animation);
        this.animationView.setBackgroundResource(R.drawable.card_move_animation);
        // The cast holds only because the background set just above is an animation drawable.
        this.animation = (AnimationDrawable) animationView.getBackground();

        ImageButton firstButton = findViewById(R.id.aandd_dr_button2);
        firstButton.setOnClickListener(new PairingFirstClickListener(this));

        ImageButton secondButton = findViewById(R.id.aandd_dr_button3);
        secondButton.setOnClickListener(new PairingSecondClickListener(this, 0));

        ImageButton thirdButton = findViewById(R.id.aandd_dr_button4);
        thirdButton.setOnClickListener(new WeightItemCellClickListener(this, 0));

        // Posting, rather than running it directly, delays the call until after this onCreate has
        // finished.
        this.handler.post(new ClinicItemClickListener(this));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        this.removeCallback(this.gatt);
        // Valid because onCreate always registers this receiver; unregistering one that is not
        // registered would throw.
        this.unregisterReceiver(this.receiver);
    }
}
