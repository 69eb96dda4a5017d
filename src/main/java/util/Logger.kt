/*
 * Sends the app's trace lines to logcat under one tag. The many entry points differ only in level
 * (debug, info, verbose, warn, error) and in whether a throwable's stack trace is attached. A null
 * message is written as the text "null". Lines that have no message of their own are labelled with
 * the calling method by caller.
 */
package util

import android.util.Log

/** The app's debug trace ("### ... ###" messages), written to logcat under one tag. */
object Logger {
    private const val TAG = "Karte"

    @JvmStatic fun log(message: String?) { Log.d(TAG, message.toString()) }
    @JvmStatic fun debug(message: String?) { Log.d(TAG, message.toString()) }
    /**
     * With no argument, the message is the label caller works out at the moment d is called. An
     * explicit null writes "null" instead.
     */
    @JvmStatic @JvmOverloads fun d(message: String? = caller()) { Log.d(TAG, message.toString()) }
    @JvmStatic fun info(message: String?) { Log.i(TAG, message.toString()) }
    @JvmStatic fun logInfo(message: String?) { Log.i(TAG, message.toString()) }
    @JvmStatic fun logNavigation(message: String?) { Log.i(TAG, message.toString()) }
    @JvmStatic fun logLoginNavigation(message: String?) { Log.i(TAG, message.toString()) }
    @JvmStatic fun verbose(message: String?) { Log.v(TAG, message.toString()) }
    @JvmStatic @JvmOverloads fun trace(message: String? = caller()) { Log.v(TAG, message.toString()) }
    @JvmStatic fun warning(message: String?) { Log.w(TAG, message.toString()) }
    @JvmStatic fun warn(message: String?) { Log.w(TAG, message.toString()) }
    @JvmStatic fun w(message: String?) { Log.w(TAG, message.toString()) }
    @JvmStatic fun error(message: String?) { Log.e(TAG, message.toString()) }
    @JvmStatic fun error(throwable: Throwable?) { Log.e(TAG, throwable.toString(), throwable) }
    @JvmStatic fun e(message: String?) { Log.e(TAG, message.toString()) }
    @JvmStatic fun e(throwable: Throwable?) { Log.e(TAG, throwable.toString(), throwable) }
    @JvmStatic fun logError(throwable: Throwable?) { Log.e(TAG, throwable.toString(), throwable) }
    /**
     * A fresh Throwable is made only for its stack, so logcat shows how the code reached this
     * call; nothing is thrown.
     */
    @JvmStatic fun logCallStack() { Log.d(TAG, Log.getStackTraceString(Throwable())) }
    @JvmStatic fun clear() { Log.d(TAG, "### clear ###") }
    @JvmStatic fun record() { Log.d(TAG, caller()) }

    /**
     * Frame 0 of the new stack is caller itself and frame 1 is the Logger method that asked for
     * it, so frame 2 becomes the label. For record, that is the code that called record. A stack
     * too short for frame 2 gives an empty label.
     */
    private fun caller(): String = Throwable().stackTrace.getOrNull(2)?.let { "### ${it.className}.${it.methodName} ###" } ?: ""
}
