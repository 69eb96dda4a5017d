/*
 * Collects a PIN and runs Bluetooth pairing with the meter. onCreate prepares the communication
 * animation without starting it, and gives this activity and the input method manager to the key
 * and button listeners that drive pairing. buildPairingMessage frames the typed PIN between a mode
 * byte and a trailing 0x7C and encrypts it. Unlike the receive screen, its CryptoHelper is not
 * given device addresses.
 */
package jp.welvovan.karte.devices.sanwa;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import bluetooth.BaseDeviceActivity;
import arklaysupport.PairingCancelListener;
import bluetooth.PairingDoneListener;
import arklaysupport.PairingKeyListener;
import bluetooth.PairingStartListener;

import arklaysupport.CryptoHelper;

import jp.welvovan.karte.R;

public class SanwaPairingActivity extends BaseDeviceActivity {
    public static final int DEFAULT_CODE = 0;
    public EditText pinInput;
    public ImageView animationView;
    public AnimationDrawable animation;

    public boolean pending = false;

    public final Handler uiHandler = new Handler();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pairing_sanwa);

        animationView = findViewById(R.id.animation_anim);
        animationView.setBackgroundResource(R.drawable.communication_animation);
        // Kept in a field so the listeners can start and stop it; it is not started here.
        animation = (AnimationDrawable) animationView.getBackground();

        pinInput = findViewById(R.id.text_pin_code);
        final InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        pinInput.setOnKeyListener(new PairingKeyListener(this, manager));

        ((ImageButton) findViewById(R.id.button_next)).setOnClickListener(new PairingStartListener(this, manager));
        ((ImageButton) findViewById(R.id.button_back)).setOnClickListener(new PairingCancelListener(this, manager));
        ((ImageButton) findViewById(R.id.button_goto)).setOnClickListener(new PairingDoneListener(this, manager));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    public final byte[] buildPairingMessage(boolean isAuthuse){
        String strPin = null;
        if(pinInput.getText() != null)
        {
            strPin = pinInput.getText().toString();
        }

        // The message is two bytes longer than the PIN: a four-digit PIN gives six bytes, the mode
        // byte, four PIN bytes and 0x7C.
        byte[] ret = new byte[strPin.length() + 2];

        // isAuthuse selects the first byte: 0xB0 when true, 0xB2 when false.
        if(isAuthuse)
        {
            ret[0] = (byte)0xB0;
        }
        else
        {
            ret[0] = (byte)0xB2;
        }
        System.arraycopy(strPin.getBytes(), 0, ret, 1, strPin.length());
        // The last slot holds the same 0x7C terminator that encryptCommand uses.
        ret[strPin.length() + 1] = (byte)0x7C;

        CryptoHelper crypto = new CryptoHelper();
        return crypto.encrypt(ret);
    }
}
