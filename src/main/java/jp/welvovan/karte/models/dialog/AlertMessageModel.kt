/*
 * Holds an alert's nullable title and message, plus an isFinish flag that defaults to false.
 */
package jp.welvovan.karte.models.dialog

import androidx.annotation.Keep

@Keep
data class AlertMessageModel(val title: String?,
                             val message: String?,
                             val isFinish: Boolean = false)
