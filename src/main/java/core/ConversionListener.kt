/*
 * Writes each attribution callback's payload or error message to the log, with successes at debug
 * level and failures at error level. It does not store or act on the data.
 */
package core

import com.appsflyer.AppsFlyerConversionListener
import util.Logger

/** Receives AppsFlyer's install-attribution results and traces them. */
class ConversionListener : AppsFlyerConversionListener {
    /**
     * A null map is logged as the text null rather than rejected.
     */
    override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?) {
        Logger.debug("### onConversionDataSuccess:[$conversionData] ###")
    }

    override fun onConversionDataFail(errorMessage: String?) {
        Logger.error("### onConversionDataFail:[$errorMessage] ###")
    }

    override fun onAppOpenAttribution(attributionData: MutableMap<String, String>?) {
        Logger.debug("### onAppOpenAttribution:[$attributionData] ###")
    }

    override fun onAttributionFailure(errorMessage: String?) {
        Logger.error("### onAttributionFailure:[$errorMessage] ###")
    }
}
