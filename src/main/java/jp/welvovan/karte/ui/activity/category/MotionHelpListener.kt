/*
 * A click listener that passes one fixed help image address to ListAndChartActivity.showHelp.
 */
package jp.welvovan.karte.ui.activity.category

import android.view.View

/** The help button of MotionActivity: the steps help page in the help web view. */
class MotionHelpListener(private val activity: ListAndChartActivity) : View.OnClickListener {
    override fun onClick(v: View?) = activity.showHelp("https://app.example/images/help/motion_android.png")
}
