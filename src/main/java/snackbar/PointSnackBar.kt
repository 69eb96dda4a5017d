/*
 * Builds a custom bottom bar that shows a points message, with optional action buttons. make puts
 * the message text in a dark horizontal row and wraps that row in the material library's transient
 * bar, attached to the window's content view. setAction appends buttons to the same row and
 * returns the bar for chaining. Showing the bar and hiding it after its duration come from the
 * library.
 */
package snackbar

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.ContentViewCallback
import jp.welvovan.karte.R
import jp.welvovan.karte.ui.others.SnackbarInterface

/** A bar at the bottom of the screen telling the points a reward gave, with an action (to the point history). */
class PointSnackBar private constructor(parent: ViewGroup, private val content: LinearLayout) :
    BaseTransientBottomBar<PointSnackBar>(parent, content, NoAnimation), SnackbarInterface {

    /**
     * The library requires a content callback; these do nothing, so the content runs no extra
     * enter or exit animation of its own.
     */
    private object NoAnimation : ContentViewCallback {
        override fun animateContentIn(delay: Int, duration: Int) = Unit
        override fun animateContentOut(delay: Int, duration: Int) = Unit
    }

    /** Adds the action button labelled [text]; a tap runs [listener] and closes the bar. */
    fun setAction(text: CharSequence, listener: View.OnClickListener): PointSnackBar {
        // Each call adds another button to the row.
        content.addView(Button(context).apply {
            this.text = text
            // The listener runs before dismiss, so it still sees the bar showing.
            setOnClickListener { listener.onClick(it); dismiss() }
        })
        return this
    }

    companion object {
        /** The bar for a reward [description] worth [point] points, over the content of [window]. */
        @JvmStatic
        fun make(window: Window, activity: Activity, description: String, point: Int): PointSnackBar {
            // Attaching to android.R.id.content keeps the bar inside the app's content area.
            val parent = window.decorView.findViewById<ViewGroup>(android.R.id.content)
            val content = LinearLayout(activity).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setBackgroundColor(Color.DKGRAY)
                addView(TextView(activity).apply {
                    // The string resource takes the description and the points as its two format
                    // arguments.
                    text = activity.getString(R.string.point_snackbar_text, description, point)
                    setTextColor(Color.WHITE)
                }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            }
            // LENGTH_LONG sets how long the bar stays before hiding itself.
            return PointSnackBar(parent, content).setDuration(LENGTH_LONG)
        }
    }
}
