package bundle

import android.os.Build
import android.os.Bundle
import android.os.Parcelable

/** Reads values out of a fragment's arguments. */
object BundleUtils {

    /** The Parcelable stored under key, read with the typed call where the platform has it. */
    @JvmStatic
    fun getParcelableCompat(bundle: Bundle, key: String): Parcelable? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getParcelable(key, Parcelable::class.java)
        } else {
            @Suppress("DEPRECATION")
            bundle.getParcelable(key)
        }

    /** The Parcelable stored under key. */
    @JvmStatic
    fun getParcelable(bundle: Bundle, key: String): Parcelable? = getParcelableCompat(bundle, key)

    /** The String stored under key, or "" when there is none. */
    @JvmStatic
    fun getString(bundle: Bundle?, key: String): String = bundle?.getString(key) ?: ""

    /** Same as [getParcelableCompat]. */
    @JvmStatic
    fun getArgument(bundle: Bundle, key: String): Parcelable? = getParcelableCompat(bundle, key)
}
