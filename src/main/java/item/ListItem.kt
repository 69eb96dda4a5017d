package item

import jp.welvovan.karte.models.medicine.PrescriptionRecordModel
import jp.welvovan.karte.models.medicine.PrescriptionTransmitLogListType

/** A row of the transmit tab: a date section, or a prescription sent (keyDate is the date it was sent). */
class ListItem(val type: PrescriptionTransmitLogListType, val keyDate: String, val prescription: PrescriptionRecordModel?)
