/*
 * Adds the app's return address to a payment page address before the browser opens it.
 */
package helper

import android.content.Context
import android.net.Uri
import jp.welvovan.karte.utils.SchemeValueType

/** Formats shared by the payment screens. */
object FormatHelper {
    /**
     * The payment host's page [url] with the app's return address (`mykarte://<authority of type>`) as its
     * `return_url`, which the browser opens when the page is done; null when [url] is blank.
     */
    @JvmStatic
    fun createSchemeUrl(context: Context, url: String?, type: SchemeValueType): String? {
        if (url.isNullOrBlank()) return null
        // Uri.Builder keeps any existing query and percent-encodes the value, so the appended part
        // reads return_url=<scheme>%3A%2F%2F<authority>.
        return Uri.parse(url).buildUpon()
            .appendQueryParameter("return_url", "${type.scheme}://${type.authority}")
            .build().toString()
    }
}
