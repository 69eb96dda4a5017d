package com.draratro.nfc.pedometer;

import com.draratro.nfc.NfcDynamicTag;
import com.draratro.nfc.NfcDynamicTagDetector;
import com.draratro.nfc.NfcTag;
import com.draratro.nfc.err.NfcTagException;
import com.draratro.nfc.util.NfcLog;

/**
 * Class that detects NFC Dynamic Tag of the pedometer (KT-02).
 */
public class PedometerMtKt02Detector extends NfcDynamicTagDetector {

	/**
	 * Class TAG.
	 */
	private static final String TAG = "PedometerMtKt02Detector";

	/**
	 * Disable reading of data
	 */
	public static final int READ_NONE = 0;
	
    /**
     * Read step data for every 1 day.
     */
    public static final int READ_STEP_DATA = 1;

    /**
     * Read hourly step data.
     */
    public static final int READ_HOURLY_DATA = 2;

    /**
     * Read type when the pedometer data is there.
     */
    private int mReadType = PedometerMtKt02Detector.READ_STEP_DATA;

    /**
     * Maximum number of days counter turned back.
     */
    private int mMaxDays;

    /**
     * Constructor.
     * 
     * Default: PedometerMtKt02Detector.READ_STEP_DATA
     */
    public PedometerMtKt02Detector() {
        mReadType = PedometerMtKt02Detector.READ_STEP_DATA;
        // With the default maxDays of 0, that value is passed unchanged to readStepData.
        mMaxDays = 0;
    }

    /**
     * Constructor.
     * 
     * readType : READ_NONE, READ_STEP_DATA, READ_HOURLY_DATA
     * maxDays : Maximum number of days counter turned back.
     */
    public PedometerMtKt02Detector(int readType, int maxDays) {
        // Neither value is range checked. An unknown readType reads nothing.
        mReadType = readType;
        mMaxDays = maxDays;
    }
    
    @Override
    protected Class getTagClass() {
        return PedometerMtKt02.class;
    }

    @Override
    protected NfcTag detect(NfcTag tag) {
        NfcLog.d(TAG, "detect");
        NfcDynamicTag nfcTag = (NfcDynamicTag) super.detect(tag);
        if (nfcTag != null) {
            if (matchIdm(nfcTag, PedometerMtKt02.IDM_MATCH)) {
                NfcDynamicTag nfcDynamicTag = nfcTag;
    
                nfcTag = new PedometerMtKt02(nfcDynamicTag);
    
                // Listeners are notified before reading, so detection is reported even if reading
                // fails.
                callTagDetected(nfcTag);

                try {
                    // Both modes call readStepData. The boolean selects hourly data instead of
                    // daily data.
                    if (mReadType == PedometerMtKt02Detector.READ_STEP_DATA) {
                        ((PedometerMtKt02) nfcTag).readStepData(mMaxDays,false);
                    }
                    else if (mReadType == PedometerMtKt02Detector.READ_HOURLY_DATA) {
                        ((PedometerMtKt02) nfcTag).readStepData(mMaxDays,true);
                    }
                } catch (NfcTagException e) {
                    NfcLog.d(TAG, "Error:" + e);
                }
            }
        }

        return nfcTag;
    }
}
