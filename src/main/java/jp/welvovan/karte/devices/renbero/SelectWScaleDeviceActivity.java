/*
 * Starts GetNFCDataActivity for a result as soon as it is created, and finishes once a successful
 * scale reading comes back. The weight and BMI strings are read from the returned extras. The back
 * key is swallowed so the user cannot leave while the read is pending.
 */
package jp.welvovan.karte.devices.renbero;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.base.BaseActivity;

public class SelectWScaleDeviceActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_wscale_device);
        Intent intent = new Intent(
                SelectWScaleDeviceActivity.this,
                GetNFCDataActivity.class
        );
        // Request code 0 is the value onActivityResult checks for.
        startActivityForResult(intent,0);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle = data.getExtras();
        if (requestCode == 0) {
            // Only RESULT_OK finishes. The cancel code 0 sent by GetNFCDataActivity leaves this
            // screen open.
            if (resultCode == RESULT_OK) { //成功
                //nfcから取得されたkgデータ
                String strWeight = bundle.getString("weight");
                //nfcから取得されたBMIデータ
                String strBMI = bundle.getString("BMI");
                finish();
            }
        }
    }

    //タブレットの戻るボタンを無効化
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
