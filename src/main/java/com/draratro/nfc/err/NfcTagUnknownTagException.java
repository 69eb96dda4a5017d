/*
 * Has no fields, so the tag that no filter accepted is not carried with it.
 */
package com.draratro.nfc.err;

/**
 * A tag was found that no filter accepts.
 */
public class NfcTagUnknownTagException extends NfcTagException
{
    public NfcTagUnknownTagException()
    {
    }
}
