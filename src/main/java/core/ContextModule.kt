/*
 * Returns the single Context it was built with on every call.
 */
package core

import android.content.Context

/** Hands the application context to the object graph. */
class ContextModule(private val context: Context) {
    fun provideContext(): Context = context
}
