package di

import android.content.Context
import core.AppComponent
import jp.welvovan.karte.KarteApplication

/** Hands out the object graph that KarteApplication built, from any context of the app. */
object AppComponentProvider {

    @JvmStatic
    fun from(context: Context): AppComponent = (context.applicationContext as KarteApplication).appCore

    @JvmStatic
    operator fun get(context: Context): AppComponent = from(context)

    @JvmStatic
    fun getAppComponent(context: Context): AppComponent = from(context)

    @JvmStatic
    fun provide(context: Context): AppComponent = from(context)
}

/** The object graph, read from any context of the app. */
fun Context.getAppComponent(): AppComponent = AppComponentProvider.from(this)
