/*
 * Holds one screen callback slot and deletes the current user's account through DatabaseHelper.
 * The account to delete is read from db.userId at the time of the call.
 */
package jp.welvovan.karte.viewmodel

import jp.welvovan.karte.db.DatabaseHelper

/**
 * Logs the signed-in account out of the local database for a screen, and holds the screen's
 * logout callback while the screen lives.
 */
class LogoutController(private val db: DatabaseHelper) {

    private var logoutListener: (() -> Unit)? = null

    fun setLogoutListener(listener: () -> Unit) {
        logoutListener = listener
    }

    /** Drops the screen's callback (the screen is going away). */
    fun cancelLogout() {
        logoutListener = null
    }

    /** Removes the signed-in account from tb_account. */
    fun logoutAccount() {
        db.logoutAccount(db.userId)
    }
}
