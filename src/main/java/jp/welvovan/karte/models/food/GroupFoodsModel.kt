/*
 * Gson-mapped, serializable group of food images under one group_time label, with an empty image
 * list by default.
 */
package jp.welvovan.karte.models.food

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.io.Serializable

@Keep
data class GroupFoodsModel(
        @SerializedName("group_time") val groupTime: String,
        @SerializedName("food_images") var foodImages: List<FoodImageModel> = listOf()
) : Serializable
