/*
 * Wraps a single id string; DeleteFoodsModel collects these in its foods list.
 */
package jp.welvovan.karte.models.food

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class DeleteFoodIdModel (val id: String) : Serializable
