package common

import android.content.Intent

/** Reads the extras a screen was started with. */
object IntentExtras {
    /** The String extra under key, which the starting screen always puts. */
    fun getRequiredString(intent: Intent?, key: String): String =
        checkNotNull(intent?.getStringExtra(key)) { "$key is missing" }

    /** The String extra under key, or null when it was left out. */
    fun getOptionalString(intent: Intent?, key: String): String? = intent?.getStringExtra(key)

    /** The extra stored under key (a Parcelable or Serializable), or null. */
    @Suppress("DEPRECATION")
    fun getExtra(intent: Intent?, key: String): Any? = intent?.extras?.get(key)
}
