/*
 * Serializable holder of five required non-null strings: code1 to code4 and code.
 */
package jp.welvovan.karte.models.disclosure

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class ValidateDisclosureModel(
        val code1: String,
        val code2: String,
        val code3: String,
        val code4: String,
        val code: String
): Serializable
