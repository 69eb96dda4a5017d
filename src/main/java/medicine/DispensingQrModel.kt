package medicine

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import jp.welvovan.karte.models.medicine.CheckQrMedicineBody

/**
 * Body (and answer) of POST /api/v2/patient/takingmedicines/dispensings/qr: a dispensing read from a
 * prescription QR code, checked for being registered already.
 */
@Keep
data class DispensingQrModel(
    @SerializedName("dispensing_date") val dispensingDate: String,
    @SerializedName("prescribing_institution_name") val prescribingInstitutionName: String,
    @SerializedName("dispensing_institution_name") val dispensingInstitutionName: String,
    val medicines: List<CheckQrMedicineBody>
)
