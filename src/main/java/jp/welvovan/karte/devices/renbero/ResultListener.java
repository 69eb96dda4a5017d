/*
 * Receives reader events for GetNFCDataActivity and turns a decoded tag into a result. dataRead
 * branches on the tag's class. A body-scale tag yields weight and BMI from its first record, and a
 * glucose-meter tag yields its first glucose value and unit; both then stop the reader and finish
 * the activity with RESULT_OK and string extras. A pedometer tag has every hourly record visited
 * and then stops the reader, without setting a result or finishing. started runs a TagListenerTask
 * on a new thread, and the other callbacks do nothing.
 */
package jp.welvovan.karte.devices.renbero;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.draratro.nfc.NfcTag;
import com.draratro.nfc.NfcTagListener;
import com.draratro.nfc.err.NfcTagException;
import com.draratro.nfc.glucosemeter.GlucoseMeterMsFr201;
import com.draratro.nfc.glucosemeter.GlucoseMeterMsFr201Data;
import com.draratro.nfc.pedometer.PedometerMtKt02;
import com.draratro.nfc.pedometer.PedometerMtKt02Data;
import com.draratro.nfc.wscale.WScaleWtB100Dz;
import com.draratro.nfc.wscale.WScaleWtB100DzData;

import java.util.Calendar;
import java.util.HashMap;

import text.DateTimeJoiner;

final public class ResultListener implements NfcTagListener {
    /**
     * Target for stopReader, setResult and finish.
     */
    public final GetNFCDataActivity activity;

    public ResultListener(GetNFCDataActivity act) {
        activity = act;
    }

    @Override
    public final void started() {
        (new Thread(new TagListenerTask(this))).start();
    }

    @Override
    public final void dataRead(NfcTag tag) {
        // isAssignableFrom also matches subclasses of the device class, so a subclass tag takes
        // the same branch.
        if (WScaleWtB100Dz.class.isAssignableFrom(tag.getClass())) {
            //体重計用
            final WScaleWtB100DzData[] wscale_data = (WScaleWtB100DzData[]) ((WScaleWtB100Dz)tag).getScaleData();
            // The raw weight is split into thousands and one decimal digit taken from the
            // hundreds. For example, 65432 gives the pieces "65", "." and "4" for
            // DateTimeJoiner.join. The last two digits are dropped, not rounded.
            String strWeight = DateTimeJoiner.join(
                    Integer.toString(wscale_data[0].getWeight() / 1000), ".",
                    Integer.toString(wscale_data[0].getWeight() % 1000 / 100)
                    );
            // The BMI is held in tenths: 231 becomes "23" + "." + "1" = "23.1".
            String strBmi = Integer.toString(wscale_data[0].getBmi() / 10) + "." +
                    Integer.toString(wscale_data[0].getBmi() % 10);
            // The reader is stopped before finishing, so detection does not keep running for a
            // finished activity.
            GetNFCDataActivity.stopReader(activity);
            Intent intent = new Intent();
            Bundle extras = new Bundle();
            extras.putString("weight", strWeight);
            extras.putString("BMI", strBmi);
            intent.putExtras(extras);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else if (PedometerMtKt02.class.isAssignableFrom(tag.getClass())) {
            //歩数計用
            final PedometerMtKt02Data[] pedometerData = (PedometerMtKt02Data[]) ((PedometerMtKt02)tag).getHourlyData();
            // Visits every hourly record, in the order of the array.
            for (int idx = 0; idx < pedometerData.length; ++idx) {
                HashMap item = new HashMap();
                // Calendar.MONTH is zero-based, so 1 is added. The string carries a fixed "+0900"
                // offset and ends with a space and a newline.
                final String strDate
                        = String.format("%04d%02d%02dT%02d%02d%02d+0900 \n",
                        pedometerData[idx].getDate().get(Calendar.YEAR),
                        pedometerData[idx].getDate().get(Calendar.MONTH) + 1,
                        pedometerData[idx].getDate().get(Calendar.DAY_OF_MONTH),
                        pedometerData[idx].getDate().get(Calendar.HOUR_OF_DAY),
                        pedometerData[idx].getDate().get(Calendar.MINUTE),
                        pedometerData[idx].getDate().get(Calendar.SECOND)
                );
                String.valueOf(pedometerData[idx].getEx() * 10);
                String.valueOf(pedometerData[idx].getDistance());
                String.valueOf(pedometerData[idx].getModintMin());
                String.valueOf(pedometerData[idx].getStep());
                String.valueOf(pedometerData[idx].getActiveStep());
                String.valueOf(pedometerData[idx].getCalorie());
                String.valueOf(pedometerData[idx].getTotalCalorie());
            }
            // This branch stops the reader but neither sets a result nor finishes, so the activity
            // stays open.
            GetNFCDataActivity.stopReader(activity);
        } else if (GlucoseMeterMsFr201.class.isAssignableFrom(tag.getClass())) {
            //血糖値用
            final GlucoseMeterMsFr201Data[] glucoseData = (GlucoseMeterMsFr201Data[]) ((GlucoseMeterMsFr201)tag).getGlucoseData();
            // Built the same way as the pedometer date, from the first glucose record only.
            final String strDate
                    = String.format("%04d%02d%02dT%02d%02d%02d+0900 \n",
                    glucoseData[0].getDate().get(Calendar.YEAR),
                    glucoseData[0].getDate().get(Calendar.MONTH) + 1,
                    glucoseData[0].getDate().get(Calendar.DAY_OF_MONTH),
                    glucoseData[0].getDate().get(Calendar.HOUR_OF_DAY),
                    glucoseData[0].getDate().get(Calendar.MINUTE),
                    glucoseData[0].getDate().get(Calendar.SECOND)
            );
            String strBloodGlucose = String.valueOf(glucoseData[0].getBloodGlucose());
            // The unit is passed through as its String.valueOf form, alongside the value under
            // "bloodGlucose".
            String strBloodGlucoseUnit = String.valueOf(glucoseData[0].getUnit());
            GetNFCDataActivity.stopReader(activity);
            Intent intent = new Intent();
            Bundle extras = new Bundle();
            extras.putString("bloodGlucose", strBloodGlucose);
            extras.putString("unit", strBloodGlucoseUnit);
            intent.putExtras(extras);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * Errors, tag detection and stop events are accepted and not acted on.
     */
    @Override
    public final void errorOccurred(NfcTagException e) {
    }

    @Override
    public final void tagDetected(NfcTag tag) {
    }

    @Override
    public final void stopped() {
    }
}
