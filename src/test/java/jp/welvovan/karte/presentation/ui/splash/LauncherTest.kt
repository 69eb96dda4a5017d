/*
 * Drives SplashActivity through Robolectric against a StubServer on the HTTPS port and checks
 * which screen it starts next. A fresh install goes to log-in top, a server demand for a newer
 * version goes to the store screen, and a stored session the server accepts goes to home. A
 * session the server has moved elsewhere shows an auth-error dialog whose OK button logs out. Each
 * test first sets server and local database state, then calls launch, then reads the next started
 * intent through Screens.nextStarted.
 */
package jp.welvovan.karte.presentation.ui.splash

import android.app.AlertDialog
import android.content.Intent
import jp.welvovan.karte.AppTestRule
import jp.welvovan.karte.Screens
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.presentation.ui.home.HomeActivity
import jp.welvovan.karte.presentation.ui.login.login_top.LoginTopActivity
import jp.welvovan.karte.ui.activity.GoPlayStoreActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.StubServer

/** The launcher checks the version and the stored session, then goes to log-in, home or the store. */
@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    @get:Rule
    val appTestRule = AppTestRule()

    private lateinit var server: StubServer
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every use calls DatabaseHelper.getInstance again rather than keeping one
     * instance captured at construction.
     */
    private val db get() = DatabaseHelper.getInstance(app)

    @Before
    fun startServer() {
        server = StubServer.start(443)
    }

    @After
    fun stopServer() = server.stop()

    private fun launch(): SplashActivity {
        // Starts from the manifest's launcher intent, so each test also proves SplashActivity is
        // the entry point; the !! fails the test if the package has no launch intent.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
    }

    /**
     * The user must exist on the stub server, which issues the token, and in the local account
     * table, which the launcher reads; saving that token locally with a 3600 expiry makes the
     * launch look like a returning user.
     */
    private fun storeSessionOf(login: String): String {
        server.addUser(login, "Passw0rd", true)
        server.addPatient(login, 158.0, 50.5, "山田", "花子", "1980-01-02", 2)
        val token = server.login(login)
        db.saveAccount(1, 158f, 50.5f, token, 3600, "r", login, "山田", "花子", "1980-01-02", 2, null, null, true, true)
        return token
    }

    @Test
    fun aFreshInstallReachesLogInTop() {
        val next = Screens.nextStarted(launch())
        assertEquals(LoginTopActivity::class.java.name, next!!.component!!.className)
    }

    @Test
    fun aRequiredNewerVersionOpensTheStoreWithTheServersUrlAndMessage() {
        server.setRequiredVersion("9.0.0", "21")
        val next = Screens.nextStarted(launch())!!
        assertEquals(GoPlayStoreActivity::class.java.name, next.component!!.className)
        assertEquals("https://app.example/update/", next.getStringExtra("key_store_url"))
        assertTrue(next.getStringExtra("key_update_message")!!.isNotEmpty())
    }

    @Test
    fun aStoredSessionTheServerKnowsReachesHome() {
        storeSessionOf("hanako@example.com")
        val next = Screens.nextStarted(launch())!!
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("CALLED_BY_LOGIN", false))
        // Compares the flags exactly: NEW_TASK with CLEAR_TASK empties the task, so back does not
        // return to the splash screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
    }

    @Test
    fun aSessionTakenElsewhereShowsTheAuthErrorAndOkLogsOutToLogInTop() {
        storeSessionOf("hanako@example.com")
        server.takeSessionElsewhere("hanako@example.com")
        val splash = launch()
        // The dialog only appears after a server round trip, so the test polls for it instead of
        // asserting at once.
        assertTrue(Screens.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val next = Screens.nextStarted(splash)!!
        assertEquals(LoginTopActivity::class.java.name, next.component!!.className)
        // A userId of 0 shows that the OK button cleared the local account.
        assertEquals(0, db.userId)

        // Logged out, the launcher goes to log-in again.
        val again = Screens.nextStarted(launch())
        assertNotNull(again)
        assertEquals(LoginTopActivity::class.java.name, again!!.component!!.className)
    }
}
