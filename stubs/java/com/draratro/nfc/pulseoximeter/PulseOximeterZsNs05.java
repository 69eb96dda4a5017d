package com.draratro.nfc.pulseoximeter;

import com.draratro.nfc.DeviceRecords;
import com.draratro.nfc.NfcDynamicTag;
import com.draratro.nfc.err.NfcTagException;

import java.util.Calendar;

/**
 * Stands in for the NFC library's ZS-NS05 pulse oximeter tag. Reads the records of a stand-in
 * device tag (see DeviceRecords): values SpO2 (tenths of %), pulse.
 */
public class PulseOximeterZsNs05 extends NfcDynamicTag implements PulseOximeter {
    public static final byte[] IDM_MATCH = {0x02, 0x05};

    private PulseOximeterZsNs05Data[] data;

    public PulseOximeterZsNs05(NfcDynamicTag tag) {
        super(tag);
    }

    public void readPulseOximeterData(int sequenceNum, int spO2, int pulseRate, Calendar date, boolean clear,
            boolean keep) throws NfcTagException {
        readPulseOximeterData();
    }

    public void readPulseOximeterData() throws NfcTagException {
        int[][] r = DeviceRecords.read(this);
        data = new PulseOximeterZsNs05Data[r.length];
        for (int i = 0; i < r.length; i++) {
            data[i] = new PulseOximeterZsNs05Data(DeviceRecords.date(r[i]), r[i][6], r[i][7], -1, -1, -1);
        }
    }

    public PulseOximeterData[] getPulseOximeterData() {
        return data;
    }
}
