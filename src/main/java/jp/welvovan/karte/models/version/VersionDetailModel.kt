package jp.welvovan.karte.models.version

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Version Detail Common Model.
 * @property requiredVersion The required android version.
 * @property apiLowerVersion The lower android version for the API.
 * @property updateUrl The update URL.
 * @property updateMessage The update message.
 */
@Keep
data class VersionDetailModel(
    @SerializedName("required_version")
    val requiredVersion: String? = null,
    @SerializedName("api_lower_version")
    val apiLowerVersion: String? = null,
    @SerializedName("update_url")
    val updateUrl: String? = null,
    @SerializedName("update_message")
    val updateMessage: String? = null
) : Serializable
