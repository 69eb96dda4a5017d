/*
 * Turns the patient check's HTTP status into a logout prompt: only codes 400–499 post empty
 * message 0 to the activity's handler, and other codes and onComplete do nothing.
 */
package jp.welvovan.karte.ui.activity

import jp.welvovan.karte.network.CallBack

/**
 * Result of NetworkCheckActivity's patient check: any 4xx means the session is no longer valid, and the
 * activity's handler (on the main thread) asks the user to log out.
 */
class PatientInfoCallBack(private val activity: NetworkCheckActivity) : CallBack {

    override fun onResult(code: Int, message: String?) {
        if (code in 400..499) {
            activity.messageHandler.sendEmptyMessage(0)
        }
    }

    override fun onComplete() {}
}
