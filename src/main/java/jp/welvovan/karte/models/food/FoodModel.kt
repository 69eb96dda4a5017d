/*
 * Groups GroupFoodsModel entries under one date string, read from the group_date and group_foods
 * keys.
 */
package jp.welvovan.karte.models.food

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class FoodModel(
        @SerializedName("group_date") val groupDate: String = "",
        @SerializedName("group_foods") val groupFoods: List<GroupFoodsModel> = listOf()
) : Serializable
