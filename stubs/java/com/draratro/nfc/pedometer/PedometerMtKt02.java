package com.draratro.nfc.pedometer;

import com.draratro.nfc.DeviceRecords;
import com.draratro.nfc.NfcDynamicTag;
import com.draratro.nfc.err.NfcTagException;

/**
 * Stands in for the NFC library's MT-KT02 activity meter tag. Reads the hourly records of a
 * stand-in device tag (see DeviceRecords): values steps, calories, distance, minutes of activity.
 */
public class PedometerMtKt02 extends NfcDynamicTag implements Pedometer {
    public static final byte[] IDM_MATCH = {0x02, 0x03};

    private PedometerMtKt02Data[] data;

    public PedometerMtKt02(NfcDynamicTag tag) {
        super(tag);
    }

    public void readStepData(int maxDays, boolean hourly) throws NfcTagException {
        int[][] r = DeviceRecords.read(this);
        data = new PedometerMtKt02Data[r.length];
        for (int i = 0; i < r.length; i++) {
            data[i] = new PedometerMtKt02Data(DeviceRecords.date(r[i]), r[i][6], r[i][7], r[i][8], r[i][9], -1);
        }
    }

    public PedometerData[] getHourlyData() {
        return data;
    }
}
