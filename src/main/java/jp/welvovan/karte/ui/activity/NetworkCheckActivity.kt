/*
 * Base activity that, on every resume, reads the current account's access token and starts
 * background GET requests for patient data and for a version file. If the token is missing, it
 * logs an analytics event and forces a logout dialog. The logout path runs from confirmLogout to
 * logout: logout records an event, clears cookies, account data and app state, and restarts at the
 * login screen. logout clears the accountId stored by onResume, so it relies on onResume having
 * run first. requestLogout posts to the server and then calls confirmLogout from the response
 * callback.
 */
package jp.welvovan.karte.ui.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.webkit.CookieManager

import java.text.SimpleDateFormat
import java.util.Date

import jp.welvovan.karte.R
import jp.welvovan.karte.db.DatabaseAccessTokenNullException
import jp.welvovan.karte.network.CallBack
import jp.welvovan.karte.network.HttpRequestTask
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.login.docomo_login.ButtonClickListener
import jp.welvovan.karte.presentation.ui.login.login_top.LoginTopActivity

import util.LogoutHelper

import status.AppStatus

import analytics.AnalyticsTracker

import jp.welvovan.karte.db.DatabaseHelper

abstract class NetworkCheckActivity : BaseActivity() {

    /**
     * Holds the value getAccessToken returns for accountId.
     */
    var patientId: String? = null
    /**
     * Subclasses set this to false to skip the patient request and the forced logout on a missing
     * token. The version check still runs.
     */
    var shouldCheckNetwork: Boolean = true
    /**
     * Stays -1 until the first onResume.
     */
    var accountId = -1

    override fun onResume() {
        super.onResume()

        accountId = DatabaseHelper.getInstance(this).currentAccountId
        try {
            // If the lookup throws and shouldCheckNetwork is false, patientId keeps its previous
            // value and execution continues.
            patientId = DatabaseHelper.getInstance(this).getAccessToken(accountId)
        } catch (e: DatabaseAccessTokenNullException) {
            val logMap = HashMap<String, String>()
            logMap["label"] = "goLogoutFromNetworkCheckActivity"
            logMap["date"] = SimpleDateFormat("yyyy-MM-dd").format(Date())
            logMap["versionName"] = "2.11.1"
            logMap["versionCode"] = 120.toString()
            AnalyticsTracker.getInstance().log(logMap.toString())
            if (shouldCheckNetwork) {
                // Returning here also skips the version check below.
                confirmLogout(true)
                return
            }
        }

        if (shouldCheckNetwork) {
            val patientCallBack = PatientInfoCallBack(this)
            try {
                val task = HttpRequestTask(this, patientCallBack, null, "GET")
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        "https://web.example/api/v1/patient" + patientId)
            } catch (e: Exception) {
                e.printStackTrace(System.err)
            }
        }

        // This request runs whatever the value of shouldCheckNetwork.
        val versionCallBack = VersionCheckCallBack(this)
        try {
            val task = HttpRequestTask(this, versionCallBack, null, "GET")
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    String.format("%s/version.json", "https://web.example"))
        } catch (e: Exception) {
            e.printStackTrace(System.err)
        }
    }

    /**
     * Any message posted here shows the logout dialog on the main thread, whatever the message
     * contains, so background code can use it to trigger the dialog.
     */
    var messageHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            confirmLogout(true)
        }
    }

    /**
     * With withAlert true, a dialog that cannot be cancelled is shown and its only button logs
     * out. With false, the logout happens at once.
     */
    fun confirmLogout(withAlert: Boolean) {
        if (withAlert) {
            val msg = getString(R.string.dialog_auth_error_message)
            AlertDialog.Builder(this@NetworkCheckActivity)
                    .setMessage(msg)
                    .setPositiveButton(R.string.logout, ButtonClickListener({ confirmed: Boolean, _: Boolean ->
                        if (confirmed) {
                            logout()
                        }
                    }, 1))
                    .setCancelable(false)
                    .show()
        } else {
            logout()
        }
    }

    fun logout() {
        val logMap = HashMap<String, String>()
        logMap["label"] = "logoutExecuted"
        logMap["date"] = SimpleDateFormat("yyyy-MM-dd").format(Date())
        logMap["versionName"] = "2.11.1"
        logMap["versionCode"] = 120.toString()
        AnalyticsTracker.getInstance().log(logMap.toString())
        // ログアウト
        val helper = DatabaseHelper.getInstance(applicationContext)

        // Cookies are cleared only when the helper reports a login, but the account is cleared in
        // every case.
        if (helper.isLoggedIn) {
            NetworkCheckActivity.clearCookies()
        }
        helper.clearAccount(accountId)
        LogoutHelper.clear(this)
        AppStatus.setLoggedIn(false)
        val intent = Intent(applicationContext, LoginTopActivity::class.java)
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back cannot
        // return to a logged-in screen.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    /**
     * Does nothing when postFix is null. Otherwise confirmLogout runs for any state value onResult
     * receives, and any exception it throws is caught and printed.
     */
    fun requestLogout(context: Context, postFix: String?, withAlert: Boolean) {
        val callback = object : CallBack {
            override fun onResult(state: Int, result: String) {
                try {
                    confirmLogout(withAlert)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onComplete() {}
        }

        if (postFix != null) {
            try {
                HttpRequestTask(context, callback, null, "POST").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://web.example/api/v2/user/logout$postFix")
            } catch (exception: Exception) {
                exception.printStackTrace(System.err)
            }
        }
    }

    companion object {
        @JvmStatic
        fun clearCookies() {
            // removeAllCookies with a null callback runs asynchronously, and flush writes the
            // cleared cookie store to persistent storage.
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        }
    }
}
