/*
 * Serializable model whose snake_case JSON keys (created_at, updated_at and partner_skin) map to
 * camelCase properties. It nests a PartnerSkin, which also implements Serializable, so the whole
 * object can be serialized.
 */
package jp.welvovan.karte.models.medicine

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class PartnerModel(
    val id: Int,
    val name: String,
    // CAVI利用
    val cavi: Boolean,
    // 処方利用
    val prescription: Boolean,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("partner_skin")
    val partnerSkin: PartnerSkin
) : Serializable
