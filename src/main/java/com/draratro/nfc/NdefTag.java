package com.draratro.nfc;

/**
 * for ndef tags.
 *
 */
public interface NdefTag
{
	
}
