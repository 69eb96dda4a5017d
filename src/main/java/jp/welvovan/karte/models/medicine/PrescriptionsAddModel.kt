package jp.welvovan.karte.models.medicine

import androidx.annotation.Keep

@Keep
class PrescriptionsAddModel(val prescriptions: List<PrescriptionRecordModel>)
