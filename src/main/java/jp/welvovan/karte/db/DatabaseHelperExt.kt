/*
 * Kotlin extensions over DatabaseHelper. Two of them forward their arguments unchanged and in
 * order to saveUser and updateRegistrationStatus, so their parameter order must stay identical to
 * those methods'. One reports whether WebView's process-wide CookieManager holds any cookie at
 * all. The last touches the database property. None of them keeps state of its own.
 */
package jp.welvovan.karte.db

/*
 * DatabaseHelper calls that Kotlin callers make with named arguments (Kotlin allows named
 * arguments only on Kotlin functions). Callers import jp.welvovan.karte.db.saveNewUser /
 * jp.welvovan.karte.db.updateRegisterStatus.
 */

/** Stores an unfinished registration; see DatabaseHelper.saveUser (22 values). */
fun DatabaseHelper.saveNewUser(
    registerStatus: Int,
    registerType: Int?,
    userId: Int?,
    token_type: String?,
    access_token: String?,
    expires_in: Int?,
    refresh_token: String?,
    patient_id: Int?,
    height: Float?,
    weight: Float?,
    last_measured_date: String?,
    cooperate_date: String?,
    karte_id: Int?,
    email: String?,
    phone_no: String?,
    family_name: String?,
    given_name: String?,
    birthday: String?,
    sex: Int?,
    karte_created_at: String?,
    karte_updated_at: String?,
    is_dman_wake: Boolean
) = saveUser(
    registerStatus, registerType, userId, token_type, access_token, expires_in, refresh_token,
    patient_id, height, weight, last_measured_date, cooperate_date, karte_id, email, phone_no,
    family_name, given_name, birthday, sex, karte_created_at, karte_updated_at, is_dman_wake
)

/** Sets the registration status; see DatabaseHelper.updateRegistrationStatus. */
fun DatabaseHelper.updateRegisterStatus(
    registerStatus: Int,
    registerType: Int?,
    userId: Int?,
    showDFTUIFlag: Boolean
) = updateRegistrationStatus(registerStatus, registerType, userId, showDFTUIFlag)

/** True when the session was signed in through the web log-in, whose session lives in WebView cookies. */
fun DatabaseHelper.isCookieLogin(): Boolean = android.webkit.CookieManager.getInstance().hasCookies()

/** Opens (and creates or upgrades) the database before a screen reads it. */
fun DatabaseHelper.prepare() {
    // The property is read only for what its getter does, and the value is dropped.
    database
}
