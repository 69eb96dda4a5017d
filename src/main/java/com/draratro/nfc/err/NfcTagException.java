/*
 * Checked base type: catching it handles every subclass at once. It carries no message.
 */
package com.draratro.nfc.err;

/**
 * Base of the errors the NFC library reports; each failure has its own subclass.
 */
public class NfcTagException extends Exception
{
    public NfcTagException()
    {
    }
}
