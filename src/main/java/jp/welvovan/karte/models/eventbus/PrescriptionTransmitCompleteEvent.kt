/*
 * Immutable event that holds only the isNewRegister flag.
 */
package jp.welvovan.karte.models.eventbus

import androidx.annotation.Keep

@Keep
data class PrescriptionTransmitCompleteEvent(
    val isNewRegister: Boolean
)
