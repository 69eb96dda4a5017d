/*
 * Turns the meals the server returned into the flat row list the grid shows, walking one day at a
 * time from the newest date back to the oldest.
 */
package jp.welvovan.karte.presentation.ui.home.food_function.food_list

import jp.welvovan.karte.models.food.FoodImageModel
import jp.welvovan.karte.models.food.FoodListModel
import jp.welvovan.karte.models.food.FoodListType
import jp.welvovan.karte.models.food.FoodModel
import jp.welvovan.karte.models.food.NewFoodImageIndexType
import org.threeten.bp.LocalDate

/** The rows of the meal grid for the days from one date to another, newest first. */
object FoodListMapper {

    /**
     * For each day from [toDate] back to [fromDate]: its heading (when [withSection]), a cell per meal
     * (a group time of [foods]) and a cell that adds a meal.
     */
    fun toFoodList(withSection: Boolean, fromDate: LocalDate, toDate: LocalDate, foods: List<FoodModel>?): List<FoodListModel> {
        // Keyed by date; if two entries share a date, the later one wins.
        val byDate = foods.orEmpty().associateBy { it.groupDate }
        val rows = mutableListOf<FoodListModel>()
        var day = toDate
        // Gives an empty list when fromDate is after toDate. For two days, one meal on the later
        // day and headings on, the rows are: heading, meal, add, heading, add.
        while (day >= fromDate) {
            val date = day.toString()
            if (withSection) rows.add(FoodListModel(false, FoodListType.SECTION, date))
            // A day's meals run newest first, compared by group time as strings.
            byDate[date]?.groupFoods.orEmpty().sortedByDescending { it.groupTime }.forEach { group ->
                val images = group.foodImages.map { it.withTime(group.groupTime) }
                // The row is flagged old if any of its images is.
                rows.add(FoodListModel(images.any { it.isOldFood() }, FoodListType.NOT_EMPTY_LIST, date, images))
            }
            rows.add(FoodListModel(false, FoodListType.EMPTY_LIST, date))
            day = day.minusDays(1)
        }
        return rows
    }

    private fun FoodImageModel.withTime(groupTime: String) = if (foodImageTime.isNullOrEmpty()) copy(foodImageTime = groupTime) else this

    /** Records of the old app kept the meal (1 to 3) in the index; the current one writes IMAGE or COMMENT. */
    private fun FoodImageModel.isOldFood() =
        foodImageIndex != NewFoodImageIndexType.IMAGE.indexType && foodImageIndex != NewFoodImageIndexType.COMMENT.indexType
}
