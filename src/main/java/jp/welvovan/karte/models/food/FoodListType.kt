/*
 * Names the three kinds of entry a FoodListModel can be tagged as.
 */
package jp.welvovan.karte.models.food

enum class FoodListType {
    SECTION,

    EMPTY_LIST,

    NOT_EMPTY_LIST
}
