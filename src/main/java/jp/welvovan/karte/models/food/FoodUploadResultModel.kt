/*
 * Wraps a single FoodUploadImageModel in a property named file0.
 */
package jp.welvovan.karte.models.food

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class FoodUploadResultModel(
    val file0: FoodUploadImageModel
) : Serializable
