/*
 * Describes one food image by its storage flag, class, image and thumbnail strings, comment, index
 * and id.
 */
package jp.welvovan.karte.models.food

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class FoodAddUpdateImageModel(var isStorage: Boolean = true,
                                   val foodImageClass: String = "1",
                                   var foodImage: String = "",
                                   var foodImageThumbnail: String = "",
                                   var foodImageComment: String = "",
                                   var foodImageIndex: Int,
                                   var imageId: Long = 0) : Serializable
