package com.draratro.nfc.bpmonitor;

import com.draratro.nfc.NfcDynamicTag;
import com.draratro.nfc.NfcDynamicTagDetector;
import com.draratro.nfc.NfcTag;
import com.draratro.nfc.err.NfcTagException;
import com.draratro.nfc.util.NfcLog;

import java.util.Calendar;

/**
 * Class that detects NFC Dynamic Tag of the blood pressure monitor (ES-H700D).
 */
public class BpMonitorEsH700DDetector extends NfcDynamicTagDetector {

	/**
	 * Class TAG.
	 */
	private static final String TAG = "BpMonitorEsH700DDetector";

	/**
	 * Disable reading of data
	 */
	public static final int READ_NONE = 0;

	/**
     * Read the latest blood pressure data.
     */
    public static final int READ_NEWEST_DATA = 2;

    /**
     * Read blood pressure log data sequentially from the oldest blood pressure log data.
     */
    public static final int READ_DATA = 1;
	
    /**
     * Read type when blood pressure data is there.
     */
    private int mReadType = BpMonitorEsH700DDetector.READ_DATA;

    /**
     * Read mode when blood pressure data is there.
     */
    private boolean mReadAll = true;

    /**
     * Masurement No keeped in pairing information.
     */
    private int mSequenceNum = 0;

    /**
     * Systolic pressure(mmHg) keeped in pairing information.
     */
    private int mSystolicPressure = 0;

    /**
     * Diastolic pressure(mmHg) keeped in pairing information.
     */
    private int mDiastolicPressure = 0;

    /**
     * Pulse(/min) keeped in pairing information.
     */
    private int mPulseRate = 0;

    /**
     * Measurement date and time keeped in pairing information.
     */
    private Calendar mDate = null;

	/**
	 * Constructor.
	 * 
	 * Default read method : read all blood pressure log data sequentially from the oldest blood pressure log data.
	 */
	public BpMonitorEsH700DDetector() {
		mReadType = BpMonitorEsH700DDetector.READ_DATA;
		mReadAll = true;
		mSequenceNum = 0;
        mSystolicPressure = 0;
        mDiastolicPressure = 0;
        mPulseRate = 0;
        mDate = null;
	}

	/**
     * Constructor.
     * 
     * readType : BpMonitorEsH700DDetector.READ_NONE, BpMonitorEsH700DDetector.READ_DATA, BpMonitorEsH700DDetector.READ_NEWEST_DATA
     */
    public BpMonitorEsH700DDetector(int readType) {
        // readType is not checked. Any value other than READ_DATA or READ_NEWEST_DATA makes detect
        // skip reading.
        mReadType = readType;
        // mReadAll keeps its initial true unless the newest data is requested.
        if (mReadType == BpMonitorEsH700DDetector.READ_NEWEST_DATA) {
            mReadAll = false;
        }
        mSequenceNum = 0;
        mSystolicPressure = 0;
        mDiastolicPressure = 0;
        mPulseRate = 0;
        mDate = null;
    }

    /**
     * Constructor.
     * 
     * mReadType : BpMonitorEsH700DDetector.READ_DATA only
     * 
     */
    public BpMonitorEsH700DDetector(int sequenceNum, int systolicPressure, int diastolicPressure, int pulseRate,
            Calendar date) throws IllegalArgumentException {
        // The sequence number and systolic pressure must be 0 to 0xFFFF (65535). Diastolic
        // pressure and pulse must be 0 to 0xFF (255). A date is required.
        if ((sequenceNum < 0) || (sequenceNum > 0xFFFF) ||
                (systolicPressure < 0) || (systolicPressure > 0xFFFF) ||
                (diastolicPressure < 0) || (diastolicPressure > 0xFF) ||
                (pulseRate < 0) || (pulseRate > 0xFF) ||
                (date == null)) {
            throw new IllegalArgumentException();
        }
        mReadType = BpMonitorEsH700DDetector.READ_DATA;
        // READ_NEWEST_DATA also passes mReadAll as false, but with zero values and a null date.
        // The two differ only in the pairing values passed.
        mReadAll = false;
        mSequenceNum = sequenceNum;
        mSystolicPressure = systolicPressure;
        mDiastolicPressure = diastolicPressure;
        mPulseRate = pulseRate;
        mDate = date;
    }
	
	@Override
	protected Class getTagClass() {
		return BpMonitorEsH700D.class;
	}
	
	@Override
	protected NfcTag detect(NfcTag tag) {
		NfcLog.d(TAG, "detect");
		// With a null base result or an IDm that does not match, the base result is returned
		// unchanged and nothing is read.
		NfcDynamicTag nfcTag = (NfcDynamicTag) super.detect(tag);
		if (nfcTag != null) {
		    if (matchIdm(nfcTag, BpMonitorEsH700D.IDM_MATCH)) {
		        NfcDynamicTag nfcDynamicTag = nfcTag;
	
		        nfcTag = new BpMonitorEsH700D(nfcDynamicTag);
	
		        // Listeners are notified before reading, so detection is reported even when the
		        // read fails.
		        callTagDetected(nfcTag);
	
		        // READ_NONE and unknown read types stop here with the tag already reported.
		        if ((mReadType == BpMonitorEsH700DDetector.READ_DATA) || (mReadType == BpMonitorEsH700DDetector.READ_NEWEST_DATA)) {
		            try {
		               ((BpMonitorEsH700D) nfcTag).readBloodPressureData(mReadAll, mSequenceNum, 
		                       mSystolicPressure, mDiastolicPressure, mPulseRate, mDate, false, false, null);
		           
		            } catch (NfcTagException e) {
		                NfcLog.d(TAG, "Error:" + e);
		            }
		        }
		    }
		}

		return nfcTag;
	}
}
