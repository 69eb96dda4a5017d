/*
 * No message or cause is attached; the subclass alone tells this failure apart.
 */
package com.draratro.nfc.err;

/**
 * Data read from a tag does not have the layout the device parser expects.
 */
public class NfcTagInvalidDataException extends NfcTagException
{
    public NfcTagInvalidDataException()
    {
    }
}
