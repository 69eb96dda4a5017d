/*
 * Each constant's type is an integer from 0 to 2 that matches its declaration order.
 */
package jp.welvovan.karte.models.medicine

enum class MedicineListType(val type: Int) {
    SECTION(0),
    EMPTY_LIST(1),
    NOT_EMPTY_LIST(2),
}
