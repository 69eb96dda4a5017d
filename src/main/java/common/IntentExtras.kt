/*
 * Collects Intent extra readers in one object, with three extensions at the end that forward into
 * it. Required readers pass the value through checkNotNull, so a missing extra throws
 * IllegalStateException with the message "<key> is missing". Optional readers return null, "", 0
 * or false instead. Methods that take Intent? treat a null intent like one without the extra,
 * except the required ones, which throw. getString is a required read, while getStringExtra
 * defaults to "".
 */
package common

import java.io.Serializable
import android.content.Intent

/** Reads the extras a screen was started with. */
object IntentExtras {
    /** The String extra under key, which the starting screen always puts. */
    fun getRequiredString(intent: Intent?, key: String): String =
        checkNotNull(intent?.getStringExtra(key)) { "$key is missing" }

    /** The String extra under key, or null when it was left out. */
    fun getOptionalString(intent: Intent?, key: String): String? = intent?.getStringExtra(key)

    /**
     * Both a null intent and a missing key give 0. intent?.getIntExtra is null for a null intent
     * and the elvis turns that into 0, while a missing key already gets the 0 default. So a stored
     * 0 and a missing extra cannot be told apart.
     */
    fun getInt(intent: Intent?, key: String): Int = intent?.getIntExtra(key, 0) ?: 0

    /** The Boolean extra under key (false when it was left out). */
    fun getBoolean(intent: Intent?, key: String): Boolean = intent?.getBooleanExtra(key, false) ?: false

    /** The String extra under key, which the starting screen always puts. */
    fun getString(intent: Intent?, key: String): String = getRequiredString(intent, key)

    /** The Serializable extra under key, or null when it was left out. */
    @Suppress("DEPRECATION")
    fun getSerializable(intent: Intent?, key: String): Serializable? = intent?.getSerializableExtra(key)

    /** The String extra under key, or "" when it was left out. */
    fun getStringExtra(intent: Intent, key: String): String = intent.getStringExtra(key) ?: ""

    /** The Serializable extra under key, or null. */
    @Suppress("DEPRECATION")
    fun getSerializableExtra(intent: Intent, key: String): java.io.Serializable? = intent.getSerializableExtra(key)

    /** The Parcelable extra under key, which the starting screen always puts. */
    @Suppress("DEPRECATION")
    fun <T : android.os.Parcelable> get(intent: Intent, key: String): T = checkNotNull(intent.getParcelableExtra(key)) { "$key is missing" }
    /** The extra stored under key (a Parcelable or Serializable), or null. */
    @Suppress("DEPRECATION")
    fun getExtra(intent: Intent?, key: String): Any? = intent?.extras?.get(key)
}

/** The Serializable extra under [key], which the starting screen always puts. */
@Suppress("DEPRECATION")
fun Intent.requireSerializableExtra(key: String): java.io.Serializable = checkNotNull(getSerializableExtra(key)) { "$key is missing" }

/** The String extra under [key], which the starting screen always puts. */
fun Intent.requireStringExtra(key: String): String = IntentExtras.getRequiredString(this, key)

/** The Serializable extra under key, or null when it was left out. */
fun Intent.serializableExtra(key: String): Serializable? = IntentExtras.getSerializable(this, key)
