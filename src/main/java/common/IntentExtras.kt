package common

import android.content.Intent

/** Reads the extras a screen was started with. */
object IntentExtras {
    /** The String extra under key, which the starting screen always puts. */
    fun getRequiredString(intent: Intent?, key: String): String =
        checkNotNull(intent?.getStringExtra(key)) { "$key is missing" }

    /** The String extra under key, or null when it was left out. */
    fun getOptionalString(intent: Intent?, key: String): String? = intent?.getStringExtra(key)

    /** The String extra under key, or "" when it was left out. */
    fun getStringExtra(intent: Intent, key: String): String = intent.getStringExtra(key) ?: ""

    /** The Serializable extra under key, or null. */
    @Suppress("DEPRECATION")
    fun getSerializableExtra(intent: Intent, key: String): java.io.Serializable? = intent.getSerializableExtra(key)

    /** The Parcelable extra under key, which the starting screen always puts. */
    @Suppress("DEPRECATION")
    fun <T : android.os.Parcelable> get(intent: Intent, key: String): T = checkNotNull(intent.getParcelableExtra(key)) { "$key is missing" }
}
