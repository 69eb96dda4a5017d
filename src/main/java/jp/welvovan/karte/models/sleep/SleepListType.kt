/*
 * Kinds of row a SleepListModel can take; LIST is its default.
 */
package jp.welvovan.karte.models.sleep

enum class SleepListType {
    GRAPH,
    SECTION,
    LIST,
}
