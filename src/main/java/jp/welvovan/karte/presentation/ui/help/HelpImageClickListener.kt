/*
 * Each click passes the address given at construction to HelpActivity.showHelp.
 */
package jp.welvovan.karte.presentation.ui.help

import android.view.View

/** The help image's button: opens the image at [imageUrl] in the help web view, where it can be zoomed. */
class HelpImageClickListener(private val activity: HelpActivity, private val imageUrl: String) : View.OnClickListener {
    override fun onClick(v: View) = activity.showHelp(imageUrl)
}
