/*
 * Immutable event that wraps a single NetworkType value.
 */
package jp.welvovan.karte.models.eventbus

import androidx.annotation.Keep
import jp.welvovan.karte.presentation.ui.base.NetworkType

@Keep
data class NetworkStateEvent(
    val networkType: NetworkType
)
