/*
 * Base screen holding the meter model, which stays -1, matching none of the listed models, until a
 * subclass sets it.
 */
package jp.welvovan.karte.devices.gt1840;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the NFC meter screens: the meter model the screen reads (its "meter_model" extra:
 * 0 Arkray, 1 Sanwa).
 */
public abstract class NfcBaseActivity extends AppCompatActivity {
    public int meterModel = -1;
}
