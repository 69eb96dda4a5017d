/*
 * Has no message; catching NfcTagException handles it along with the rest.
 */
package com.draratro.nfc.err;

/**
 * A tag operation was called on a tag that is not connected.
 */
public class NfcTagNotConnectedException extends NfcTagException
{
    public NfcTagNotConnectedException()
    {
    }
}
