/*
 * Gson-mapped disclosure group. It is Serializable so it can be stored or passed whole. Every
 * property is nullable and defaults to null.
 */
package jp.welvovan.karte.models.disclosure

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class DisclosureGroupModel(
        val id: String? = null,
        val code: String? = null,
        val name: String? = null,
        @SerializedName("term_uri")
        val termUri: String? = null,
        @SerializedName("created_at")
        val createdAt: String? = null,
        @SerializedName("updated_at")
        val updatedAt: String? = null
): Serializable
