/*
 * Detects the FS-760 sleep monitor tag. detect first lets the parent detector produce a dynamic
 * tag, checks it against SleepMonitorFs760.IDM_MATCH, and wraps it in SleepMonitorFs760. The
 * wrapped tag goes to callTagDetected, and then step data is read if the read type set at
 * construction asks for it.
 */
package com.draratro.nfc.pedometer;

import com.draratro.nfc.NfcDynamicTag;
import com.draratro.nfc.NfcDynamicTagDetector;
import com.draratro.nfc.NfcTag;
import com.draratro.nfc.err.NfcTagException;
import com.draratro.nfc.util.NfcLog;

/**
 * Class that detects NFC Dynamic Tag of the sleep monitor (FS-760).
 */
public class SleepMonitorFs760Detector extends NfcDynamicTagDetector {

	/**
	 * Class TAG.
	 */
	private static final String TAG = "SleepMonitorFs760Detector";

	/**
	 * Disable reading of data
	 */
	public static final int READ_NONE = 0;
	
	/**
     * Read step data.
     */
    public static final int READ_STEP_DATA = 1;

    /**
     * Read type when the pedometer data is there.
     */
    private int mReadType = SleepMonitorFs760Detector.READ_STEP_DATA;

    /**
     * Constructor.
     * 
     * Default: SleepMonitorFs760Detector.READ_STEP_DATA
     */
    public SleepMonitorFs760Detector() {
    }

    /**
     * Constructor.
     * 
     * readType : SleepMonitorFs760Detector.READ_NONE, SleepMonitorFs760Detector.READ_STEP_DATA
     */
    public SleepMonitorFs760Detector(int readType) {
        // Any value other than READ_STEP_DATA, including READ_NONE or an unknown number, makes
        // detect skip the read.
        mReadType = readType;
    }
    
    @Override
	protected Class getTagClass() {
		return SleepMonitorFs760.class;
	}

	@Override
	protected NfcTag detect(NfcTag tag) {
		NfcLog.d(TAG, "detect");
		NfcDynamicTag nfcTag = (NfcDynamicTag) super.detect(tag);
		if (nfcTag != null) {
	        if (matchIdm(nfcTag, SleepMonitorFs760.IDM_MATCH)) {
	            NfcDynamicTag nfcDynamicTag = nfcTag;
	
	            nfcTag = new SleepMonitorFs760(nfcDynamicTag);
	
	            // This runs before the read, so the tag is handed on whether or not the read later
	            // succeeds.
	            callTagDetected(nfcTag);
	
	            try {
	                if (mReadType == SleepMonitorFs760Detector.READ_STEP_DATA) {
	                    ((SleepMonitorFs760) nfcTag).readStepData();
	                }
	            } catch (NfcTagException e) {
	                // A failed read is only logged, and the wrapped tag is still returned.
	                NfcLog.d(TAG, "Error:" + e);
	            }
	        }
		}

		// On an IDm match this is the SleepMonitorFs760 wrapper; otherwise it is whatever the
		// parent returned, possibly null.
		return nfcTag;
	}
}
