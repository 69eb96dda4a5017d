/*
 * Row kinds for the transmit log list, each carrying an int type.
 */
package jp.welvovan.karte.models.medicine

enum class PrescriptionTransmitLogListType(val type: Int) {
    SECTION(0)
    , PRESCRIPTION(1)}
