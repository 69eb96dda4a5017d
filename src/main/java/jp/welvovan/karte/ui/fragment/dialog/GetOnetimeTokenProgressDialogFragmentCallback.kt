/*
 * Callback contract for a one-time token dialog: token received, progress dismissed, or cancelled.
 */
package jp.welvovan.karte.ui.fragment.dialog

interface GetOnetimeTokenProgressDialogFragmentCallback {
    fun onTokenReceived(onetimeToken: String)
    fun onProgressDismissed()
    fun onProgressCancelled()
}
