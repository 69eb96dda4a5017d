/*
 * Has no message or cause; catching this exact type is how callers detect it.
 */
package com.draratro.nfc.err;

/**
 * Tag discovery was asked to start while it is already running.
 */
public class NfcTagAlreadyStartedException extends NfcTagException
{
    public NfcTagAlreadyStartedException()
    {
    }
}
