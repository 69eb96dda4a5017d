package com.draratro.nfc;

/**
 * <p>
 *     Callbacks for NFC tag events.
 * </p>
 */
public interface NfcTagListener {

    /**
     * Receives the discovered tag; the other callbacks carry no arguments.
     */
    public void onTagDiscovered(NfcTag tag);

    public void onTagConnected();

    public void onTagDisconnected();

    public void onTagLost();

    public void onTagError();

    public void onDiscoveryStarted();

    public void onDiscoveryStopped();

    public void onError();
}
