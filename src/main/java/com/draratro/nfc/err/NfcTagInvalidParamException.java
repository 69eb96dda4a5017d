/*
 * Checked and message-free; callers must catch it or declare it.
 */
package com.draratro.nfc.err;

/**
 * An argument passed to a tag operation is out of range.
 */
public class NfcTagInvalidParamException extends NfcTagException
{
    public NfcTagInvalidParamException()
    {
    }
}
