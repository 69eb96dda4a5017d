/*
 * Both comparators order taking times by ascending type alone. Times of the same type, such as the
 * added ones of type 9, therefore compare as equal, and a stable sort leaves them in their list
 * order.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.top

import jp.welvovan.karte.models.medicine.MedicineTimeModel

/** A medicine's taking times in the day's order: morning, noon, night, before sleep, as needed, then the added ones. */
class MedicineTimeOrderComparator : Comparator<MedicineTimeModel> {
    override fun compare(a: MedicineTimeModel, b: MedicineTimeModel): Int = a.type.compareTo(b.type)
}

/** Same order as [MedicineTimeOrderComparator]; the added times (type 9) keep the order they were added in. */
class MedicineTimeSortComparator : Comparator<MedicineTimeModel> {
    override fun compare(a: MedicineTimeModel, b: MedicineTimeModel): Int = a.type.compareTo(b.type)
}
