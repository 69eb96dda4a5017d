package com.draratro.nfc.bpmonitor;

import com.draratro.nfc.DeviceRecords;
import com.draratro.nfc.NfcDynamicTag;
import com.draratro.nfc.err.NfcTagException;

import java.util.Calendar;

/**
 * Stands in for the NFC library's ES-H700D blood pressure monitor tag. Reads the records of a
 * stand-in device tag (see DeviceRecords): values systolic, diastolic and pulse (mmHg, /min).
 */
public class BpMonitorEsH700D extends NfcDynamicTag implements BloodPressureMonitor {
    public static final byte[] IDM_MATCH = {0x02, 0x01};

    private BpMonitorEsH700DData[] data;

    public BpMonitorEsH700D(NfcDynamicTag tag) {
        super(tag);
    }

    /** Reads all records, or only the newest when readAll is false. */
    public void readBloodPressureData(boolean readAll, int sequenceNum, int systolic, int diastolic,
            int pulse, Calendar date, boolean clear, boolean keep, Object option) throws NfcTagException {
        int[][] r = DeviceRecords.read(this);
        int from = readAll ? 0 : Math.max(0, r.length - 1);
        data = new BpMonitorEsH700DData[r.length - from];
        for (int i = from; i < r.length; i++) {
            data[i - from] = new BpMonitorEsH700DData(DeviceRecords.date(r[i]), r[i][6], r[i][7], r[i][8],
                    -1, -1, null, null);
        }
    }

    public BloodPressureData[] getBloodPressureData() {
        return data;
    }

}
