/*
 * Message-free checked exception; its type alone tells it apart from the others.
 */
package com.draratro.nfc.err;

/**
 * Tag discovery was asked to stop while it is not running.
 */
public class NfcTagNotStartedException extends NfcTagException
{
    public NfcTagNotStartedException()
    {
    }
}
