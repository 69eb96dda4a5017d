/*
 * Gson type token for deserializing JSON into a FoodAddUpdateModel.
 */
package jp.welvovan.karte.presentation.ui.home.food_function.food_add_update

import com.google.gson.reflect.TypeToken
import jp.welvovan.karte.models.food.FoodAddUpdateModel

class SavedFoodModelToken : TypeToken<FoodAddUpdateModel>()
