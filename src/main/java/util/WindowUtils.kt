/*
 * Sets up dialog windows in two ways: a plain colour background through configureWindow and its
 * two other names, and system UI flags through setSystemUiVisibility and its other name. Each call
 * changes only the window passed in.
 */
package util

import android.graphics.drawable.ColorDrawable
import android.view.Window

/** Window set-up shared by the app's dialogs. */
object WindowUtils {

    /** Gives the dialog window a plain background of the given colour (0: transparent), so the layout draws its own frame. */
    @JvmStatic
    fun configureWindow(color: Int, window: Window) {
        window.setBackgroundDrawable(ColorDrawable(color))
    }

    /** Same as [configureWindow]. */
    @JvmStatic
    fun applyFlags(color: Int, window: Window) = configureWindow(color, window)

    /** Same as [configureWindow]. */
    @JvmStatic
    fun applyStyle(color: Int, window: Window) = configureWindow(color, window)

    /** Sets the window's system UI visibility flags (0: the system bars shown as usual). */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun setSystemUiVisibility(flags: Int, window: Window) {
        // The deprecated decorView flag is set directly, hence the suppressed warning. The new
        // flags replace any that were set before.
        window.decorView.systemUiVisibility = flags
    }

    /** Same as [setSystemUiVisibility]. */
    @JvmStatic
    fun applyWindowStyle(flags: Int, window: Window) = setSystemUiVisibility(flags, window)
}
