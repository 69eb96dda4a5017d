package com.draratro.nfc.pedometer;

import com.draratro.nfc.NfcDynamicTag;
import com.draratro.nfc.NfcDynamicTagDetector;
import com.draratro.nfc.NfcTag;
import com.draratro.nfc.err.NfcTagException;
import com.draratro.nfc.util.NfcLog;

/**
 * Class that detects NFC Dynamic Tag of the pedometer (TH-450).
 */
public class PedometerTh450Detector extends NfcDynamicTagDetector {

	/**
	 * Class TAG.
	 */
	private static final String TAG = "PedometerTh450Detector";

	/**
	 * Disable reading of data
	 */
	public static final int READ_NONE = 0;
	
    /**
     * Read step data for every one day.
     */
    public static final int READ_STEP_DATA = 1;

    /**
     * Read the device information.
     */
    public static final int READ_DEVICE_INFO = 2;

    /**
     * Read mode when the pedometer data is there.
     */
    private int mReadType = PedometerTh450Detector.READ_STEP_DATA;

	/**
	 * Constructor.
	 * 
	 * Default: PedometerTh450Detector.READ_STEP_DATA
	 */
	public PedometerTh450Detector() {
		mReadType = PedometerTh450Detector.READ_STEP_DATA;
	}

	/**
     * Constructor.
     * 
     * readType : PedometerTh450Detector.READ_NONE, PedometerTh450Detector.READ_STEP_DATA, PedometerTh450Detector.READ_DEVICE_INFO
     */
    public PedometerTh450Detector(int readType) {
        // readType is not checked. Values other than READ_STEP_DATA and READ_DEVICE_INFO read
        // nothing.
        mReadType = readType;
    }
	
	@Override
	protected Class getTagClass() {
		return PedometerTh450.class;
	}

	@Override
	protected NfcTag detect(NfcTag tag) {
		NfcLog.d(TAG, "detect");
		NfcDynamicTag nfcTag = (NfcDynamicTag) super.detect(tag);
		if (nfcTag != null) {
	        if (matchIdm(nfcTag, PedometerTh450.IDM_MATCH)) {
	            NfcDynamicTag nfcDynamicTag = nfcTag;
	
	            nfcTag = new PedometerTh450(nfcDynamicTag);
	
	            // Listeners are notified before any read, so detection is reported even when the
	            // read fails.
	            callTagDetected(nfcTag);
	
	            try {
	                // Only one kind of data is read per detection: step data or device
	                // information, never both.
	                if (mReadType == PedometerTh450Detector.READ_STEP_DATA) {
	                    ((PedometerTh450) nfcTag).readStepData();
	                }
	                else if (mReadType == PedometerTh450Detector.READ_DEVICE_INFO) {
	                    ((PedometerTh450) nfcTag).readDeviceInfo();
	                }
	            } catch (NfcTagException e) {
	                NfcLog.d(TAG, "Error:" + e);
	            }
	        }
		}

		return nfcTag;
	}
}
