package com.draratro.nfc;

import com.draratro.nfc.err.NfcTagException;

/**
 * <p>
 *     Callbacks for NFC tag events.
 * </p>
 */
public interface NfcTagListener {

    /**
     * Receives the discovered tag; the other callbacks carry no arguments.
     */
    public default void onTagDiscovered(NfcTag tag) {}

    public default void onTagConnected() {}

    public default void onTagDisconnected() {}

    public default void onTagLost() {}

    public default void onTagError() {}

    /** A detection could not go on. */
    public void errorOccurred(NfcTagException e);

    /** A device tag was found; its data is not read yet. */
    public void tagDetected(NfcTag tag);

    /** The data of a device tag was read. */
    public void dataRead(NfcTag tag);

    public void started();

    public void stopped();
}
