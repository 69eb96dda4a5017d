package com.draratro.nfc.wscale;

import com.draratro.nfc.DeviceRecords;
import com.draratro.nfc.NfcDynamicTag;
import com.draratro.nfc.err.NfcTagException;

import java.util.Calendar;

/**
 * Stands in for the NFC library's WT-B100DZ body composition scale tag. Reads the records of a
 * stand-in device tag (see DeviceRecords): values weight (tens of grams), BMI and body fat
 * (tenths), basal metabolism (kcal).
 */
public class WScaleWtB100Dz extends NfcDynamicTag implements WeighingScale {
    public static final byte[] IDM_MATCH = {0x02, 0x04};

    private WScaleWtB100DzData[] data;

    public WScaleWtB100Dz(NfcDynamicTag tag) {
        super(tag);
    }

    public void readScaleData(int sequenceNum, int weight, Calendar date, int height, int age, boolean isMale,
            boolean noProfile, boolean clear, boolean keep, Object option) throws NfcTagException {
        readScaleData(option);
    }

    public void readScaleData(int height, int age, boolean isMale, Object option) throws NfcTagException {
        readScaleData(option);
    }

    public void readScaleData(Object option) throws NfcTagException {
        int[][] r = DeviceRecords.read(this);
        data = new WScaleWtB100DzData[r.length];
        for (int i = 0; i < r.length; i++) {
            data[i] = new WScaleWtB100DzData(0, r[i][6] * 10, r[i][7], r[i][8], r[i][9] * 1000, -1, -1, -1,
                    DeviceRecords.date(r[i]));
        }
    }

    public WeighingScaleData[] getScaleData() {
        return data;
    }
}
