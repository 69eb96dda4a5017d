package jp.welvovan.karte.services

import android.content.Context

/** Holds the context whose shared preferences the messaging service reads. */
class ContextPreferences(val context: Context)
