/*
 * A checked NfcTagException subclass with only a no-argument constructor, so it carries no
 * message.
 */
package com.draratro.nfc.err;

/**
 * The NFC adapter is off or not in a state that allows the operation (no tag held, foreground dispatch refused).
 */
public class NfcTagIllegalModeException extends NfcTagException
{
    public NfcTagIllegalModeException()
    {
    }
}
