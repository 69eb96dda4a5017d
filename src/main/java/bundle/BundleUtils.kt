/*
 * Reads fragment arguments. Strings come either with an empty default or as required values that
 * throw IllegalStateException naming the key. Parcelables go through one version-checked read,
 * which getParcelable and getArgument only forward to. A null bundle gives "" from getString and
 * the exception from requireString.
 */
package bundle

import android.os.Build
import android.os.Bundle
import android.os.Parcelable

/** Reads values out of a fragment's arguments. */
object BundleUtils {

    /** The String argument under key, or "" when there is none. */
    @JvmStatic
    fun getString(bundle: Bundle?, key: String): String = bundle.getStringOrEmpty(key)

    /** The Parcelable stored under key, read with the typed call where the platform has it. */
    @JvmStatic
    fun getParcelableCompat(bundle: Bundle, key: String): Parcelable? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Asking for Parcelable::class.java accepts any Parcelable under the key, so callers
            // still cast the result to their own type.
            bundle.getParcelable(key, Parcelable::class.java)
        } else {
            @Suppress("DEPRECATION")
            bundle.getParcelable(key)
        }

    /** The String stored under key, which the dialog's caller always puts. */
    @JvmStatic
    fun requireString(bundle: Bundle?, key: String): String = checkNotNull(bundle?.getString(key)) { "$key is missing" }

    /** The Parcelable stored under key. */
    @JvmStatic
    fun getParcelable(bundle: Bundle, key: String): Parcelable? = getParcelableCompat(bundle, key)

    /** Same as [getParcelableCompat]. */
    @JvmStatic
    fun getArgument(bundle: Bundle, key: String): Parcelable? = getParcelableCompat(bundle, key)
}

/** The String argument under key, or "" when there is none. */
fun Bundle?.getStringOrEmpty(key: String): String = this?.getString(key) ?: ""
