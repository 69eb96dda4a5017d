/*
 * Not a java.io.IOException, so a catch of IOException does not handle it.
 */
package com.draratro.nfc.err;

/**
 * Talking to the tag failed (connect, transceive or close).
 */
public class NfcTagIoException extends NfcTagException
{
    public NfcTagIoException()
    {
    }
}
