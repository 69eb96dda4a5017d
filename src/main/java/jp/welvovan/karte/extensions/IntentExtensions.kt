package jp.welvovan.karte.extensions

import android.content.Intent
import java.io.Serializable

/** The Serializable extra under [key]; throws IllegalArgumentException when it is missing. */
@Suppress("DEPRECATION", "UNCHECKED_CAST")
fun <T : Serializable> Intent.nonNullSerializableExtra(key: String): T =
    requireNotNull(getSerializableExtra(key) as T?) { "$key must not be null" }
