/*
 * Holds the two strings of an uploaded image, url and tmb.
 */
package jp.welvovan.karte.models.medicine

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class PrescriptionUploadImageModel(val url: String, val tmb: String): Serializable
