/*
 * Each reader is one platform getXxxExtra call with a fixed default. The aliases at the end only
 * forward to them, so changing a default in the first group changes the alias too.
 */
package common

import android.content.Intent
import java.io.Serializable

/** Extras a screen was started with, read with the defaults its callers expect (0, "", false, null). */
fun Intent.getInt(key: String): Int = getIntExtra(key, 0)

/**
 * getStringExtra returns null both for a missing key and for a stored null; either way the caller
 * gets "".
 */
fun Intent.getString(key: String): String = getStringExtra(key) ?: ""

fun Intent.getStringOrNull(key: String): String? = getStringExtra(key)

fun Intent.getBoolean(key: String): Boolean = getBooleanExtra(key, false)

/**
 * getSerializableExtra(String) is deprecated from API 33 but still present, so this one call
 * serves all versions.
 */
@Suppress("DEPRECATION")
fun Intent.getSerializable(key: String): Serializable? = getSerializableExtra(key)

/** Same as [getInt]. */
fun Intent.intExtra(key: String): Int = getInt(key)

/** Same as [getString]. */
fun Intent.stringExtra(key: String): String = getString(key)

/** Same as [getBoolean]. */
fun Intent.getBooleanIntentExtra(key: String): Boolean = getBoolean(key)

/** Same as [getSerializable]. */
fun Intent.getSerializableIntentExtra(key: String): Serializable? = getSerializable(key)
