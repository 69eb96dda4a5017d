package com.draratro.nfc.glucosemeter;

import com.draratro.nfc.DeviceRecords;
import com.draratro.nfc.NfcDynamicTag;
import com.draratro.nfc.err.NfcTagException;

/**
 * Stands in for the NFC library's MS-FR201 glucose meter tag. Reads the records of a stand-in
 * device tag (see DeviceRecords): values glucose (mg/dL), the meter's number of the reading, flags.
 */
public class GlucoseMeterMsFr201 extends NfcDynamicTag implements GlucoseMeter {
    public static final byte[] IDM_MATCH = {0x02, 0x02};

    private GlucoseMeterMsFr201Data[] data;

    public GlucoseMeterMsFr201(NfcDynamicTag tag) {
        super(tag);
    }

    public void readGlucoseData() throws NfcTagException {
        int[][] r = DeviceRecords.read(this);
        data = new GlucoseMeterMsFr201Data[r.length];
        for (int i = 0; i < r.length; i++) {
            data[i] = new GlucoseMeterMsFr201Data(DeviceRecords.date(r[i]), r[i][6] * 1000, r[i][8], 0);
            data[i].sequenceNum = r[i][7];
        }
    }

    public GlucoseData[] getGlucoseData() {
        return data;
    }
}
