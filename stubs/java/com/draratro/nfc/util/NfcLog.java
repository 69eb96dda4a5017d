package com.draratro.nfc.util;

import android.util.Log;

/** Stands in for the NFC library's debug log. */
public final class NfcLog {
    private NfcLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
