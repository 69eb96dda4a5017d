/*
 * Checked exception without a message; getMessage() on it returns null.
 */
package com.draratro.nfc.err;

/**
 * The device has no NFC adapter.
 */
public class NfcTagNotSupportedException extends NfcTagException
{
    public NfcTagNotSupportedException()
    {
    }
}
