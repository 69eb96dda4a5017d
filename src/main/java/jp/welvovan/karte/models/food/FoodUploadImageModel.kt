/*
 * Pairs two required strings, url and tmb, with no JSON key annotations.
 */
package jp.welvovan.karte.models.food

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class FoodUploadImageModel(
    val url: String,
    val tmb: String
) : Serializable
