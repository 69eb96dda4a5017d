/*
 * Builds fixed sets of tag detectors and joins detector arrays into one. Each getter creates new
 * detector instances on every call, so no two callers share an array or a detector object. The two
 * getters differ only in that the first set starts with an NdefType3TagDetector. append flattens
 * any number of arrays in argument order, so a caller can add its own detectors to one of the
 * regular sets.
 */
package com.draratro.nfc;

import com.draratro.nfc.bpmonitor.BpMonitorUa772NfcDetector;
import com.draratro.nfc.pedometer.PedometerEx950Detector;
import com.draratro.nfc.pedometer.PedometerFs500ADetector;
import com.draratro.nfc.pedometer.PedometerFs700Detector;
import com.draratro.nfc.pedometer.PedometerFs750Detector;
import com.draratro.nfc.pedometer.PedometerJp700Detector;
import com.draratro.nfc.pedometer.PedometerMi700Detector;
import com.draratro.nfc.pedometer.PedometerMtn200Detector;
import com.draratro.nfc.pedometer.PedometerMtn210Detector;
import com.draratro.nfc.pedometer.PedometerTh450Detector;
import com.draratro.nfc.pedometer.PedometerUw101NfcDetector;
import com.draratro.nfc.pedometer.PedometerUw201NfcDetector;
import com.draratro.nfc.pedometer.SleepMonitorFs760Detector;
import com.draratro.nfc.wscale.WScaleUc324NfcDetector;
import com.draratro.nfc.wscale.WScaleUc411NfcDetector;

/**
 * Utility class of {@link NfcTagDetector}. 
 */
public class NfcTagDetectorUtil {

    /**
     * Class TAG.
     */
    private static final String TAG = "NfcTagDetectorUtil";
    
    /**
     * Do not allow to instantiate.
     */
    private NfcTagDetectorUtil() {
        // Do Nothing.
    }
    
    /**
     * Get regular detectors.
     * 
     * @return Regular detectors.
     */
    public static NfcTagDetector[] getRegularDetectors() {
        // Built anew on every call, so a caller may change this array or these detectors without
        // touching what other calls return.
        NfcTagDetector[] tags = {
                new NdefType3TagDetector(), 
                new BpMonitorUa772NfcDetector(),
                new PedometerFs500ADetector(),
                new PedometerFs700Detector(),
                new PedometerFs750Detector(),
                new PedometerMi700Detector(),
                new PedometerMtn200Detector(),
                new PedometerMtn210Detector(),
                new PedometerEx950Detector(),
                new PedometerJp700Detector(),
                new PedometerTh450Detector(),
                new PedometerUw101NfcDetector(),
                new PedometerUw201NfcDetector(),
                new SleepMonitorFs760Detector(),
                new WScaleUc324NfcDetector(),
                new WScaleUc411NfcDetector(
                        1, 
                        0, 
                        1750, 
                        32, 
                        true),
                };
        return tags;
    }

    /**
     * Get regular NFC dynamic detectors.
     * 
     * @return Regular NFC dynamic detectors.
     */
    public static NfcTagDetector[] getRegularNfcDynamicTagDetectors() {
        // Same entries as getRegularDetectors without the leading NdefType3TagDetector; when a
        // device is added, both lists have to be updated by hand.
        NfcTagDetector[] tags = {
                new BpMonitorUa772NfcDetector(),
                new PedometerFs500ADetector(),
                new PedometerFs700Detector(),
                new PedometerFs750Detector(),
                new PedometerMi700Detector(),
                new PedometerMtn200Detector(),
                new PedometerMtn210Detector(),
                new PedometerEx950Detector(),
                new PedometerJp700Detector(),
                new PedometerTh450Detector(),
                new PedometerUw101NfcDetector(),
                new PedometerUw201NfcDetector(),
                new SleepMonitorFs760Detector(),
                new WScaleUc324NfcDetector(),
                new WScaleUc411NfcDetector(
                        1, 
                        0, 
                        1750, 
                        32, 
                        true),
                };
        return tags;
    }
    
    /**
     * Combine a plurality of detectors.
     *
     * @param elements arrays of detectors
     * @return {@code NfcTagDetector} in one-dimensional array
     */
    public static NfcTagDetector[] append(NfcTagDetector[]... elements) {
        // The first pass adds up the lengths so the result is allocated only once; for example,
        // arrays of 15 and 3 give 18. A null array argument fails here with a
        // NullPointerException, and calling with no arguments returns an empty array.
        int length = 0;
        for (int i = 0; i < elements.length; i++) {
            length += elements[i].length;
        }
        NfcTagDetector[] newElements = new NfcTagDetector[length];
        // pos is where the next array starts, so with 15 and 3 the second array is copied to index
        // 15. Only references are copied, so the result holds the same detector objects as the
        // input arrays.
        for (int i = 0, pos = 0; i < elements.length; i++) {
            System.arraycopy(elements[i], 0, newElements, pos, elements[i].length);
            pos += elements[i].length;
        }
        return newElements;
    }
}
