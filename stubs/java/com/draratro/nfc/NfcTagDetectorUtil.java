package com.draratro.nfc;

/**
 * Stands in for the NFC library's NfcTagDetectorUtil. The first commit's copy (in unbuilt/) lists
 * regular detectors whose device parsers need util.ByteArrayUtil's hidden transforms, so it stays
 * out; here the regular detectors are those that can be had.
 */
public class NfcTagDetectorUtil {

    private NfcTagDetectorUtil() {
    }

    public static NfcTagDetector[] getRegularDetectors() {
        return new NfcTagDetector[]{new NdefType3TagDetector()};
    }

    /** The detectors of all arrays in one array, in order. */
    public static NfcTagDetector[] append(NfcTagDetector[]... elements) {
        java.util.List<NfcTagDetector> all = new java.util.ArrayList<>();
        for (NfcTagDetector[] e : elements) {
            all.addAll(java.util.Arrays.asList(e));
        }
        return all.toArray(new NfcTagDetector[0]);
    }
}
