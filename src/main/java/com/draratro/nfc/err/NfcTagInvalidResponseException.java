/*
 * Carries neither message nor cause, so getMessage() returns null for it.
 */
package com.draratro.nfc.err;

/**
 * A tag answered a command with a response of the wrong length or code.
 */
public class NfcTagInvalidResponseException extends NfcTagException
{
    public NfcTagInvalidResponseException()
    {
    }
}
