package com.draratro.nfc.thermometer;

import com.draratro.nfc.NfcDynamicTagDetector;
import com.draratro.nfc.NfcTag;

/**
 * Stands in for the NFC library's detector of the EtC215S thermometer. No stand-in thermometer
 * exists here, so it finds none.
 */
public class ThermometerEtC215SDetector extends NfcDynamicTagDetector {

    @Override
    protected NfcTag detect(NfcTag tag) {
        return null;
    }
}
