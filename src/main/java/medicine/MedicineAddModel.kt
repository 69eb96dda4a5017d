package medicine

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import jp.welvovan.karte.models.medicine.PrescriptionMedicineModel

/** Body of POST /api/v2/patient/takingmedicines/medicines: one medicine added to a dispensing. */
@Keep
data class MedicineAddModel(
    @SerializedName("dispensing_id") val dispensingId: Int,
    val medicine: PrescriptionMedicineModel
)
