package jp.welvovan.karte.models.devices

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 健康機器サービスの詳細内容を設定できる（Fitbitの場合に使う）
 */
@Keep
data class MenuDetailModel(
        @SerializedName("menu_code")
        var menuCode: String? = null,
        var status: Int? = null
) : Serializable
