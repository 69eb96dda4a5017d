/*
 * Classifies login ids by pattern.
 */
package util

import android.util.Patterns

/** Tells whether a login id is an e-mail address or a (Japanese) phone number. */
object EmailOrPhoneChecker {
    /**
     * The pattern is anchored: a 0, then 9 or 10 more digits, and nothing else.
     */
    private val PHONE_NUMBER = Regex("^0[0-9]{9,10}$")

    /** True for an e-mail address. */
    @JvmStatic
    fun isEmail(text: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(text).matches()
    }

    /** True for a phone number written as digits only: 10 or 11 digits starting with 0. */
    @JvmStatic
    fun isPhoneNumber(text: String): Boolean {
        return PHONE_NUMBER.matches(text)
    }

    /** True for a phone number, with or without hyphens. */
    @JvmStatic
    fun isPhone(text: String): Boolean {
        // Only hyphens are removed, so spaces, brackets or a leading + still fail.
        return isPhoneNumber(text.replace("-", ""))
    }
}
