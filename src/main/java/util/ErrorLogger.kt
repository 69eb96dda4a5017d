/*
 * Forwards errors to Logger.
 */
package util

import android.content.Context

/** Records an error that a background step swallowed. */
object ErrorLogger {
    @JvmStatic
    fun log(context: Context, throwable: Throwable?) {
        // The throwable is passed on even when it is null.
        Logger.error(throwable)
    }
}
