package com.draratro.nfc;

/**
 * Stands in for the NFC library's MfcPermit: the permit of a detector class to use the Mobile
 * FeliCa Client chip, as MfcNfcTagManager takes it.
 */
public class MfcPermit {
    public final Class detectorClass;
    public final String[] permit;

    public MfcPermit(Class detectorClass, String[] permit) {
        this.detectorClass = detectorClass;
        this.permit = permit;
    }
}
