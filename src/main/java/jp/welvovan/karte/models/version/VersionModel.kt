package jp.welvovan.karte.models.version

import androidx.annotation.Keep
import java.io.Serializable

/**
 * App Version Model
 * @property android The Android Typed Version Detail Model.
 */
@Keep
data class VersionModel(
    val android: VersionDetailModel = VersionDetailModel()
) : Serializable
