package com.draratro.nfc;

/**
 * Version information.
 * The following naming convention applies to this constant.<br>
 * yyyymmdd<br>
 * yyyy: 4 digits of the year<br>
 * mm: 2-digit month (padded with 0 if less than 10)<br>
 * dd: 2-digit day (if less than 10, it is padded with 0)
 */
public class NfcHealthcareLibrary {

    /**
     * Version information.
     */
    public static final String VERSION = "20141010";
}
