package com.draratro.nfc.glucosemeter;

import com.draratro.nfc.NfcDynamicTag;
import com.draratro.nfc.NfcDynamicTagDetector;
import com.draratro.nfc.NfcTag;
import com.draratro.nfc.err.NfcTagException;
import com.draratro.nfc.util.NfcLog;

/** Stands in for the NFC library's detector of the MS-FR201 glucose meter: finds it and reads its readings. */
public class GlucoseMeterMsFr201Detector extends NfcDynamicTagDetector {

    @Override
    protected Class getTagClass() {
        return GlucoseMeterMsFr201.class;
    }

    @Override
    protected NfcTag detect(NfcTag tag) {
        NfcDynamicTag dynTag = (NfcDynamicTag) super.detect(tag);
        if (dynTag == null || !matchIdm(dynTag, GlucoseMeterMsFr201.IDM_MATCH)) {
            return dynTag;
        }
        GlucoseMeterMsFr201 meter = new GlucoseMeterMsFr201(dynTag);
        callTagDetected(meter);
        try {
            meter.readGlucoseData();
        } catch (NfcTagException e) {
            NfcLog.d("GlucoseMeterMsFr201Detector", "Error:" + e);
        }
        return meter;
    }
}
