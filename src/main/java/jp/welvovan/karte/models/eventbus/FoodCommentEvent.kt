/*
 * Immutable event that wraps one FoodAddUpdateModel; Java serialization succeeds only if that
 * model is serializable too.
 */
package jp.welvovan.karte.models.eventbus

import androidx.annotation.Keep
import jp.welvovan.karte.models.food.FoodAddUpdateModel
import java.io.Serializable

@Keep
data class FoodCommentEvent(
    val food: FoodAddUpdateModel
) : Serializable
