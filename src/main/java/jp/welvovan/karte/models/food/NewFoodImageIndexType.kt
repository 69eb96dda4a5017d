/*
 * Maps a stored integer to either an image entry or a comment entry.
 */
package jp.welvovan.karte.models.food

/**
 * 該当するものがなければ IMAGE
 * @param indexType Int
 */
enum class NewFoodImageIndexType(val indexType: Int) {
    IMAGE(0),
    COMMENT(4);

    companion object {
        fun fromIndexType(indexType: Int): NewFoodImageIndexType {
            // For example, 4 gives COMMENT, while 1 or 2 matches nothing and gives IMAGE.
            return values().firstOrNull { it.indexType == indexType } ?: IMAGE
        }
    }
}
