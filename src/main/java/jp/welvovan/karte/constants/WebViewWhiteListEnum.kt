/*
 * Lists white-list entries that each give a fixed URL through whiteUrl; the when covers every
 * entry, so a new one needs its own branch.
 */
package jp.welvovan.karte.constants

enum class WebViewWhiteListEnum {

    GOOGLE_MEET;

    val whiteUrl: String
        get() {
            return when (this) {
                GOOGLE_MEET -> "https://meet.google.com/"
            }
        }

    companion object

}
