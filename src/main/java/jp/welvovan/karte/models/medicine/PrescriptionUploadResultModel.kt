/*
 * Wraps one PrescriptionUploadImageModel, read from the field named file0.
 */
package jp.welvovan.karte.models.medicine

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class PrescriptionUploadResultModel(val file0: PrescriptionUploadImageModel): Serializable
