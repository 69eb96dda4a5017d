package com.draratro.nfc;

import android.app.Activity;

import com.draratro.nfc.err.NfcTagException;
import com.draratro.nfc.err.NfcTagNotSupportedException;

/**
 * Stands in for the NFC library's MfcNfcTagManager, which reads tags through a phone's Mobile
 * FeliCa Client chip. No such chip is here, so, as the library does on a phone without one, it
 * cannot be created; the callers then keep AndroidNfcTagManager.
 */
public class MfcNfcTagManager extends NfcTagManager {

    public MfcNfcTagManager(Activity activity, MfcPermit[] permits) throws NfcTagException {
        this(activity, permits, 0);
    }

    public MfcNfcTagManager(Activity activity, MfcPermit[] permits, int retry) throws NfcTagException {
        throw new NfcTagNotSupportedException();
    }

    public void startDetect(NfcTagDetector[] detectors, NfcTagListener listener, boolean once) throws NfcTagException {
        throw new NfcTagNotSupportedException();
    }

    @Override
    public void startDetect(NfcTagDetector[] detectors, NfcTagListener listener) throws NfcTagException {
        throw new NfcTagNotSupportedException();
    }

    @Override
    public void stopDetect() throws NfcTagException {
        throw new NfcTagNotSupportedException();
    }

    @Override
    public Type3Tag readType3Tag(int systemCode) throws NfcTagException {
        throw new NfcTagNotSupportedException();
    }

    @Override
    public void close2() throws NfcTagException {
        throw new NfcTagNotSupportedException();
    }

    @Override
    public byte[] transceive2(byte[] data) throws NfcTagException {
        throw new NfcTagNotSupportedException();
    }
}
