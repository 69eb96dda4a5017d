package common

import android.content.Intent
import android.os.Build
import android.os.Parcelable
import java.io.Serializable

/** The extra under [key] (Serializable or Parcelable), which the starting screen always puts. */
fun Intent.extra(key: String): Any = checkNotNull(extras?.get(key)) { "$key is missing" }

/** The extra under [key] as [T], or null when it is missing or of another type. */
inline fun <reified T> Intent.getNullSafeValue(key: String): T? = extras?.get(key) as? T

/** The Parcelable extra under [key], which the starting screen always puts. */
@Suppress("DEPRECATION")
inline fun <reified T : Parcelable> Intent.getParcelableExtraCompat(key: String): T =
    checkNotNull(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getParcelableExtra(key, T::class.java)
        else getParcelableExtra<T>(key)
    ) { "$key is missing" }

/** The Serializable extra under [key], which the starting screen always puts. */
@Suppress("DEPRECATION")
inline fun <reified T : Serializable> Intent.getSerializableExtraCompat(key: String): T =
    checkNotNull(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getSerializableExtra(key, T::class.java)
        else getSerializableExtra(key) as T?
    ) { "$key is missing" }
