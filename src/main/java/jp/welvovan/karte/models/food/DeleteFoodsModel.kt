/*
 * Groups DeleteFoodIdModel entries into one serializable foods list; an empty list is allowed.
 */
package jp.welvovan.karte.models.food

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class DeleteFoodsModel (val foods: List<DeleteFoodIdModel>) : Serializable
