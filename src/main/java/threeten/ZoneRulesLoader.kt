/*
 * Supplies time-zone data to the threetenbp library from a bundled asset.
 */
package threeten

import android.content.Context
import org.threeten.bp.zone.TzdbZoneRulesProvider
import org.threeten.bp.zone.ZoneRulesInitializer
import org.threeten.bp.zone.ZoneRulesProvider

/** Registers the time-zone rules shipped in the app's assets (org/threeten/bp/TZDB.dat) with threetenbp. */
class ZoneRulesLoader(context: Context) : ZoneRulesInitializer() {
    /**
     * The application context is kept, so the loader does not hold on to an activity.
     */
    private val context: Context = context.applicationContext ?: context

    override fun initializeProviders() {
        // use closes the asset stream once the provider has been built from it.
        val provider = context.assets.open("org/threeten/bp/TZDB.dat").use { TzdbZoneRulesProvider(it) }
        // Registering zone ids that are already registered throws, so this must run once per
        // process.
        ZoneRulesProvider.registerProvider(provider)
    }
}
