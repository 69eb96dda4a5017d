/*
 * One prescription image and its thumbnail, ordered by image_index, for Gson mapping and Java
 * serialization.
 */
package jp.welvovan.karte.models.medicine

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.io.Serializable

@Keep
class PrescriptionImageRecordModel(
        @SerializedName("image_index") val imageIndex: Int,
        val image: String,
        @SerializedName("image_thumbnail") val imageThumbnail: String
) : Serializable
