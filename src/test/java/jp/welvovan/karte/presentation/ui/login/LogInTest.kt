/*
 * Checks the log-in paths against a stub server that is started fresh for each test: ID and
 * password from the log-in top, a wrong password, an unconfirmed account, and a consent log-in
 * through a WebView. logIn() walks the top and selection screens and returns the selection screen
 * without waiting, so each test decides what to wait for: the next started screen, or the log-in
 * button coming back. Success is judged by the screen started next and by what DatabaseHelper then
 * holds for its current user.
 */
package jp.welvovan.karte.presentation.ui.login

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import jp.welvovan.karte.AppTestRule
import jp.welvovan.karte.R
import jp.welvovan.karte.Screens
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.presentation.ui.home.HomeActivity
import jp.welvovan.karte.presentation.ui.login.docomo_login.DocomoLoginActivity
import jp.welvovan.karte.presentation.ui.login.login_select.LoginSelectActivity
import jp.welvovan.karte.presentation.ui.login.login_top.LoginTopActivity
import jp.welvovan.karte.presentation.ui.login.pass_code_input.PassCodeInputActivity
import jp.welvovan.karte.ui.activity.NotificationSettingsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** Jobs 2 and 3: log-in with an ID and password, and with a docomo consent. */
@RunWith(RobolectricTestRunner::class)
class LogInTest {
    @get:Rule
    val appTestRule = AppTestRule()

    private lateinit var server: StubServer
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so every use calls DatabaseHelper.getInstance again instead of keeping one
     * reference for the whole test.
     */
    private val db get() = DatabaseHelper.getInstance(app)

    @Before
    fun startServer() {
        server = StubServer.start(443)
    }

    @After
    fun stopServer() = server.stop()

    /** From the log-in top, its log-in button, and the ID and password typed in. */
    private fun logIn(login: String, password: String): LoginSelectActivity {
        val top = Robolectric.buildActivity(LoginTopActivity::class.java).setup().get()
        top.findViewById<Button>(R.id.move_to_login_button).performClick()
        // The started activity is read at once, without polling, so the tap must start the
        // selection screen synchronously.
        val select = shadowOf(top).nextStartedActivity
        assertEquals(LoginSelectActivity::class.java.name, select.component!!.className)
        val screen = Robolectric.buildActivity(LoginSelectActivity::class.java, select).setup().get()
        // The ID and password fields are filled only after this button reveals the input form.
        screen.findViewById<Button>(R.id.btn_display_login_input).performClick()
        screen.findViewById<EditText>(R.id.edit_login_id).setText(login)
        screen.findViewById<EditText>(R.id.edit_password).setText(password)
        // Returns right after the tap, while the request may still be running.
        screen.findViewById<Button>(R.id.btn_login).performClick()
        return screen
    }

    @Test
    fun theRightIdAndPasswordReachHomeWithTheTokenStored() {
        server.addUser("hanako@example.com", "Passw0rd", true)
        server.addPatient("hanako@example.com", 158.0, 50.5, "山田", "花子", "1980-01-02", 2)
        server.setCooperation("hanako@example.com", "fbt", 1) // linked to an outside service: the patient carries cooperated_at
        val next = Screens.nextStarted(logIn("hanako@example.com", "Passw0rd"))!!
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        // A non-empty token for the stored user id shows the log-in result was saved.
        assertTrue(db.getAccessTokenString(db.userId).isNotEmpty())
        assertEquals("花子", db.getNameGiven(db.userId))
        // kept by the log-in, it offers the weekly report in the notification settings
        val settings = Robolectric.buildActivity(NotificationSettingsActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.weekly_notification_layout).visibility)
    }

    @Test
    fun aWrongPasswordStaysWithTheButtonBackAndNothingStored() {
        server.addUser("hanako@example.com", "Passw0rd", true)
        val screen = logIn("hanako@example.com", "Wrong0000")
        val button = screen.findViewById<Button>(R.id.btn_login)
        // The button becoming enabled again marks the failed request as finished, so the checks
        // after it see the final state.
        assertTrue(Screens.waitFor { button.isEnabled })
        assertNull(shadowOf(screen).nextStartedActivity)
        // A user id of 0 means no account was saved.
        assertEquals(0, db.userId)
    }

    @Test
    fun anUnconfirmedAccountGoesToThePassCodeScreen() {
        // The third argument, false, leaves the account unconfirmed, and that sends the log-in to
        // the pass-code screen.
        server.addUser("taro@example.com", "Passw0rd", false)
        val next = Screens.nextStarted(logIn("taro@example.com", "Passw0rd"))!!
        assertEquals(PassCodeInputActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun theDocomoConsentTokenLogsInAndReachesHome() {
        server.addUser("docomo@example.com", "Passw0rd", true)
        server.addPatient("docomo@example.com", 170.0, 65.0, "鈴木", "一郎", "1975-05-05", 1)
        val docomo = Robolectric.buildActivity(DocomoLoginActivity::class.java, Intent(app, DocomoLoginActivity::class.java)).setup().get()
        val webView = docomo.findViewById<WebView>(R.id.web_view)
        // The stub's consent token travels as the access_token query of the done URL.
        val consented = "https://app.example/api/v2/patient/devices/docomo/consent/done?access_token=" +
            server.consentToken("docomo@example.com")
        // A true result means the WebView's client handles this URL itself instead of loading it;
        // the log-in with the token starts there.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, consented))
        val next = Screens.nextStarted(docomo)!!
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        assertTrue(db.getAccessTokenString(db.userId).isNotEmpty())
    }
}
