/*
 * Tells two user kinds apart by type 0 or 1.
 */
package jp.welvovan.karte.constants

enum class NewUserInfoType(val type: Int) {

    WELVOVAN_USER(0),
    DOCOMO_USER(1);

    companion object

}
