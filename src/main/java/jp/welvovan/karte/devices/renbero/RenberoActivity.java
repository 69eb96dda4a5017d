/*
 * Shows a picture of the measuring device chosen by the int extra "deviceTypekey" and waits for
 * readings. When HRJointBaseActivity delivers them to getNFCResult, the readings are forwarded to
 * HomeActivity in a new task and this screen finishes. Both the device-type button and the
 * action-bar home item lead back through the listeners and onBackPressed.
 */
package jp.welvovan.karte.devices.renbero;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import jp.welvovan.karte.R;
import jp.welvovan.karte.presentation.ui.home.HomeActivity;

import listeners.BackButtonListener;

import renbero.HRJoint.DataHRJoint;

public class RenberoActivity extends renbero.HRJoint.HRJointBaseActivity {
    public static final int DEFAULT_CODE = 0;
    public int deviceType;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renbero);

        Intent intent = getIntent();
        // -1 when the extra is absent. Any value outside 0–3 leaves the layout's default image in
        // place.
        deviceType = intent.getIntExtra("deviceTypekey", -1);

        ImageView deviceImage = findViewById(R.id.main_image);
        //switch文で画像を変更
        switch (deviceType){
            case 0:
                deviceImage.setImageResource(R.drawable.device_blood_pressure);
                break;
            case 1:
                deviceImage.setImageResource(R.drawable.device_sphygmo);
                break;
            case 2:
                deviceImage.setImageResource(R.drawable.device_pedometer);
                break;
            case 3:
                deviceImage.setImageResource(R.drawable.device_blood_sugar);
                break;
        }
        findViewById(R.id.button_device_type).setOnClickListener(new BackButtonListener(this));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // After handling home, the call still falls through to super, so the base class also sees
        // the item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilt on each non-empty result and null until the first one; an empty result leaves the
     * previous list in place.
     */
    public ArrayList<DataHRJoint> dataList = null;

    /**
     * Forwards readings to HomeActivity under "renbero". When the first item's data type is 2 the
     * whole list is sent, otherwise only the first item. An empty list sends no extra.
     */
    @Override
    public final void getNFCResult(List<DataHRJoint> dataLst){

        Intent intent = new Intent(this, HomeActivity.class);
        if(dataLst.size() > 0) {
            dataList = new ArrayList<>();
            // For example, three readings whose first has type 2 send all three, while the same
            // list with type 1 first sends only that first reading.
            if (((DataHRJoint) dataLst.get(0)).getDataType() == 2) {
                dataList.addAll(dataLst);
            } else {
                dataList.add((DataHRJoint) dataLst.get(0));
            }

            intent.putExtra("renbero", dataList);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setFlags replaces earlier flags rather than adding to them, so the launch uses only
        // NEW_TASK and CLEAR_TASK. CLEAR_TASK removes the existing task before HomeActivity
        // starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
