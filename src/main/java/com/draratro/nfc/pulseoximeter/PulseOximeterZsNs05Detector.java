package com.draratro.nfc.pulseoximeter;

import com.draratro.nfc.NfcDynamicTag;
import com.draratro.nfc.NfcDynamicTagDetector;
import com.draratro.nfc.NfcTag;
import com.draratro.nfc.err.NfcTagException;
import com.draratro.nfc.util.NfcLog;

import java.util.Calendar;

/**
 * Class that detects NFC Dynamic Tag of the pulse oximeter (ZS-NS05).
 */
public class PulseOximeterZsNs05Detector extends NfcDynamicTagDetector {

	/**
	 * Class TAG.
	 */
	private static final String TAG = "PulseOximeterZsNs05Detector";

	/**
	 * Disable reading of data
	 */
	public static final int READ_NONE = 0;

	/**
     * Read the newest data.
     */
    public static final int READ_NEWEST_DATA = 2;

    /**
     * Read the pulse oximeter data.
     */
    public static final int READ_DATA = 1;

    /**
     * Read mode when the pulse oximeter data is there.
     */
    private int mReadType = PulseOximeterZsNs05Detector.READ_DATA;

    /**
     * Measurement No keeped in pairing information.
     */
    private int mSequenceNum = 0;

    /**
     * SpO2(%) keeped in pairing information.
     */
    private int mSpO2 = 0;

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
	 * Default read method : the pulse oximeter data.
	 */
	public PulseOximeterZsNs05Detector() {
		mReadType = PulseOximeterZsNs05Detector.READ_DATA;
		mSequenceNum = 0;
		mSpO2 = 0;
		mPulseRate = 0;
		mDate = null;
	}

	/**
     * Constructor.
     * 
     * readType : PulseOximeterZsNs05Detector.READ_NONE, PulseOximeterZsNs05Detector.READ_DATA, PulseOximeterZsNs05Detector.READ_NEWEST_DATA
     */
    public PulseOximeterZsNs05Detector(int readType) {
        // readType is not checked. READ_DATA with no pairing values falls through to the
        // no-argument read in detect.
        mReadType = readType;
		mSequenceNum = 0;
		mSpO2 = 0;
		mPulseRate = 0;
		mDate = null;
    }

    /**
     * Constructor.
     * 
     * mReadType : PulseOximeterZsNs05Detector.READ_DATA only
     * 
     */
    public PulseOximeterZsNs05Detector(int sequenceNum, int spO2, int pulseRate, Calendar date) throws IllegalArgumentException {
        // The sequence number must be 0 to 0xFFFF and SpO2 0 to 1000. Pulse rate has only a lower
        // bound. A date is required.
        if ((sequenceNum < 0) || (sequenceNum > 0xFFFF) ||
            (spO2 < 0) || (spO2 > 1000) ||
            (pulseRate < 0) || 
            (date == null)
            ) {
            throw new IllegalArgumentException();
        }
        // mDate is non-null only after this constructor. It is what makes detect pass the pairing
        // values.
        mReadType = PulseOximeterZsNs05Detector.READ_DATA;
        mSequenceNum = sequenceNum;
		mSpO2 = spO2;
		mPulseRate = pulseRate;
		mDate = date;
    }


	@Override
	protected Class getTagClass() {
		return PulseOximeterZsNs05.class;
	}

	@Override
	protected NfcTag detect(NfcTag tag) {
		NfcLog.d(TAG, "detect");
		NfcDynamicTag nfcTag = (NfcDynamicTag) super.detect(tag);
		if (nfcTag != null) {
		    if (matchIdm(nfcTag, PulseOximeterZsNs05.IDM_MATCH)) {
		        NfcDynamicTag nfcDynamicTag = nfcTag;
	
		        nfcTag = new PulseOximeterZsNs05(nfcDynamicTag);
	
		        // Listeners are notified before reading, so detection is reported even when the
		        // read fails.
		        callTagDetected(nfcTag);
	
		        if ((mReadType == PulseOximeterZsNs05Detector.READ_DATA) || (mReadType == PulseOximeterZsNs05Detector.READ_NEWEST_DATA)) {
		            try {
		                 // There are three call forms. The newest data is read with zeros and a
		                 // null date. The pairing values are passed when a date was given.
		                 // Otherwise the no-argument read is used.
		                 if (mReadType == PulseOximeterZsNs05Detector.READ_NEWEST_DATA) {
		                     ((PulseOximeterZsNs05) nfcTag).readPulseOximeterData(0, 0, 0, null, false, false);
		                 }
		                 else if (mDate != null) {
		                     ((PulseOximeterZsNs05) nfcTag).readPulseOximeterData(mSequenceNum, mSpO2, mPulseRate, mDate, false, false);
		                 }
		                 else {
		                     ((PulseOximeterZsNs05) nfcTag).readPulseOximeterData();
		                 }
		            } catch (NfcTagException e) {
		                NfcLog.d(TAG, "Error:" + e);
		            }
		        }
		    }
		}

		return nfcTag;
	}
}
