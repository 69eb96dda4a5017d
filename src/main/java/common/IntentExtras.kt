package common

import android.content.Intent

/** Reads the extras a screen was started with. */
object IntentExtras {
    /** The String extra under key, which the starting screen always puts. */
    fun getRequiredString(intent: Intent?, key: String): String =
        checkNotNull(intent?.getStringExtra(key)) { "$key is missing" }

    /** The String extra under key, or null when it was left out. */
    fun getOptionalString(intent: Intent?, key: String): String? = intent?.getStringExtra(key)

    fun getInt(intent: Intent?, key: String): Int = intent?.getIntExtra(key, 0) ?: 0

    fun getBoolean(intent: Intent?, key: String): Boolean = intent?.getBooleanExtra(key, false) ?: false

    @Suppress("DEPRECATION")
    fun getSerializable(intent: Intent?, key: String): java.io.Serializable? = intent?.getSerializableExtra(key)
}

/** The Serializable extra under [key], which the starting screen always puts. */
@Suppress("DEPRECATION")
fun Intent.requireSerializableExtra(key: String): java.io.Serializable = checkNotNull(getSerializableExtra(key)) { "$key is missing" }

/** The String extra under [key], which the starting screen always puts. */
fun Intent.requireStringExtra(key: String): String = IntentExtras.getRequiredString(this, key)

fun Intent.getBoolean(key: String): Boolean = getBooleanExtra(key, false)

fun Intent.getString(key: String): String = getStringExtra(key) ?: ""

fun Intent.getStringOrNull(key: String): String? = getStringExtra(key)
