/*
 * Holds a single logo string that may be null.
 */
package jp.welvovan.karte.models.medicine

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class PartnerSkin(
    val logo: String?
) : Serializable
