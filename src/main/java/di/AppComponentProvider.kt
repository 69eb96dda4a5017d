package di

import android.content.Context
import core.AppComponent
import jp.welvovan.karte.KarteApplication

/**
 * Hands a screen the app's object graph: the AppComponent that KarteApplication created as appCore.
 */
object AppComponentProvider {

    /** What a caller gets from a Context: the graph under the names the callers read, and the start flag. */
    class Holder(private val application: KarteApplication) {
        val component: AppComponent get() = application.appCore
        val appComponent: AppComponent get() = application.appCore
        val dependencies: AppComponent get() = application.appCore

        /** Set by the launcher once its factory and observers are in place. */
        var isInitialized: Boolean
            get() = application.initialized
            set(value) {
                application.initialized = value
            }

        fun viewModelFactory() = application.appCore.viewModelFactoryProvider.get()
    }

    @JvmStatic
    fun from(context: Context): Holder = Holder(context.applicationContext as KarteApplication)

    @JvmStatic
    fun getAppComponent(context: Context): Holder = from(context)

    @JvmStatic
    operator fun get(context: Context): Holder = from(context)
}

/** The graph of the app this Context belongs to. */
val Context.appComponent: AppComponentProvider.Holder
    get() = AppComponentProvider.from(this)
