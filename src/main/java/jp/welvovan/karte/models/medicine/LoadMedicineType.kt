/*
 * Four constants that carry no data and differ only by identity.
 */
package jp.welvovan.karte.models.medicine

enum class LoadMedicineType {
    INIT,
    OLDER,
    NEWER,
    CALENDAR,
}
