/*
 * Two click listeners that end the consent screen, each giving the activity that started it for a
 * result one result code.
 */
package jp.welvovan.karte.ui.activity

import android.app.Activity
import android.view.View

/** The consent screen's accept button: returns RESULT_OK to the caller. */
class ConsentAcceptListener(private val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The result is set before finish() so that it is the one delivered to the caller.
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}

/** The consent screen's decline button: returns RESULT_CANCELED to the caller. */
class ConsentDeclineListener(private val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.setResult(Activity.RESULT_CANCELED)
        activity.finish()
    }
}
