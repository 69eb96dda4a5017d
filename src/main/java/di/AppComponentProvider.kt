/*
 * Every lookup goes through from, which takes the application context of the context it gets and
 * casts it to KarteApplication to read appCore. The other methods and the two Context extensions
 * only forward to from. A null context throws at the !!, and a context whose application is not
 * KarteApplication throws at the cast.
 */
package di

import android.app.Activity
import android.content.Context
import core.AppComponent
import jp.welvovan.karte.KarteApplication

/** Hands out the object graph that KarteApplication built, from any context of the app. */
object AppComponentProvider {

    /** Fragments pass their (nullable) host activity; it must be attached. */
    @JvmStatic
    fun from(context: Context?): AppComponent = (context!!.applicationContext as KarteApplication).appCore

    @JvmStatic
    fun fromActivity(activity: Activity?): AppComponent = from(activity)

    /**
     * Lets Kotlin callers write AppComponentProvider[context].
     */
    @JvmStatic
    operator fun get(context: Context): AppComponent = from(context)

    @JvmStatic
    fun getAppComponent(context: Context): AppComponent = from(context)

    /** Same as [from]. */
    @JvmStatic
    fun getInstance(context: Context): AppComponent = from(context)

    /** Same as [from]. */
    @JvmStatic
    fun getComponent(context: Context): AppComponent = from(context)

    /** Same as [from]. */
    @JvmStatic
    fun provide(context: Context): AppComponent = from(context)
}

/** The object graph of the app this context belongs to; see [AppComponentProvider.from]. */
val Context.appComponent: AppComponent get() = AppComponentProvider.from(this)

/** The object graph, read from any context of the app. */
@JvmName("appComponentOf")
fun Context.getAppComponent(): AppComponent = AppComponentProvider.from(this)
