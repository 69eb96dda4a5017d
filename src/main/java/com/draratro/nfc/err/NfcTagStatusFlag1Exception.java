/*
 * Holds no flag value or message; only its type reaches the caller.
 */
package com.draratro.nfc.err;

/**
 * A tag answered a command with a non-zero status flag 1.
 */
public class NfcTagStatusFlag1Exception extends NfcTagException
{
    public NfcTagStatusFlag1Exception()
    {
    }
}
