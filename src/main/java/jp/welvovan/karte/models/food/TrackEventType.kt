/*
 * Names three food tracking events: new, viewed and updated food.
 */
package jp.welvovan.karte.models.food

enum class TrackEventType {
    NEW_FOOD,
    VIEW_FOOD,
    UPDATE_FOOD
}
