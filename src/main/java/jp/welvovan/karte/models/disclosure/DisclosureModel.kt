/*
 * Gson-mapped record of one disclosure that nests its group. Both types are Serializable, so the
 * whole graph can be serialized.
 */
package jp.welvovan.karte.models.disclosure

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class DisclosureModel(
    val id: String? = null,
    val name: String,
    val cavi: Boolean = false,
    @SerializedName("charge_plan")
    val chargePlan: Int = 0,
    @SerializedName("charge_flag")
    val chargeFlag: Boolean = false,
    @SerializedName("created_at")
    val createdAt: String? = null,
    @SerializedName("updated_at")
    val updatedAt: String? = null,
    val group: DisclosureGroupModel? = null
): Serializable
