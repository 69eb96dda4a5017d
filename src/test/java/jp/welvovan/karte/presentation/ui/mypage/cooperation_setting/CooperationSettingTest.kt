/*
 * Drives the cooperation-setting screen under Robolectric against a stub server started on port
 * 443 before each test and stopped after it. The login step adds a user and patient on the server
 * and saves the token it returns into the local account, so every screen the test builds talks to
 * the server as that user. The test taps a service row and follows the started intents to the
 * connect screen. It fetches the page that screen's web view loads and passes the page's link back
 * through the web view client. It then brings the first screen back to the front, confirms the
 * unlink dialog, and checks the row, the toast and the server's record.
 */
package jp.welvovan.karte.presentation.ui.mypage.cooperation_setting

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import jp.welvovan.karte.AppTestRule
import jp.welvovan.karte.R
import jp.welvovan.karte.Screens
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.presentation.ui.mypage.cooperation_setting.connect_device.ConnectDeviceActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.time.Duration

/** An outside service linked through its web page, shown linked, and unlinked on the server. */
@RunWith(RobolectricTestRunner::class)
class CooperationSettingTest {
    @get:Rule
    val appTestRule = AppTestRule()

    private lateinit var server: StubServer
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun logIn() {
        // The server must be up and the user and patient added before server.login, because the
        // token saved below comes from it.
        server = StubServer.start(443)
        server.addUser("taro@example.com", "Passw0rd", true)
        server.addPatient("taro@example.com", 170.0, 60.0, "山田", "太郎", "1980-01-02", 1)
        val token = server.login("taro@example.com")
        // Saves the server's token into the local account as id 1; the remaining profile values
        // are the same ones given to addPatient above.
        DatabaseHelper.getInstance(app).saveAccount(1, 170f, 60f, token, 3600, "r",
            "taro@example.com", "山田", "太郎", "1980-01-02", 1, null, null, true, true)
    }

    @After
    fun stopServer() = server.stop()

    /** The row of the service [name], once it shows [status] (lists are laid out on the looper's clock). */
    private fun waitForRow(screen: CooperationSettingActivity, name: String, status: Int): View {
        // Walks the whole view tree depth first and collects every TextView with the
        // cooperationName id, wherever the list has placed it.
        fun names(v: View): List<TextView> = when {
            v is TextView && v.id == R.id.cooperationName -> listOf(v)
            v is ViewGroup -> (0 until v.childCount).flatMap { names(v.getChildAt(it)) }
            else -> emptyList()
        }
        // A row is the parent of the name view whose text matches; this stays null until the list
        // has laid out that name.
        fun row() = names(screen.window.decorView).firstOrNull { it.text == name }?.parent as View?
        val text = screen.getString(status)
        // Each poll advances the main looper by 20 ms so that posted layout and server callbacks
        // run. The wait ends when the row's status view reads the expected string; otherwise the
        // assertion fails and its message gives the name and text.
        assertTrue("$name: $text not shown", Screens.waitFor {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            row()?.findViewById<TextView>(R.id.cooperationStatus)?.text == text
        })
        // row() is looked up again because the wait's lambda only yields a Boolean.
        return row()!!
    }

    @Test
    fun aServiceLinkedOnItsPageIsShownLinkedAndItsUnlinkReachesTheServer() {
        // as my page and the sleep list's Fitbit hint start it
        val controller = Robolectric.buildActivity(CooperationSettingActivity::class.java,
            Intent(app, CooperationSettingActivity::class.java)).setup()
        val screen = controller.get()
        // Tapping the unlinked row starts the connect screen, possibly after other started
        // activities.
        waitForRow(screen, "e-SMBG", R.string.cooperation_unlinked).performClick()

        var intent: Intent?
        do intent = Screens.nextStarted(screen) while (intent != null && intent.component?.className != ConnectDeviceActivity::class.java.name)
        val web = Robolectric.buildActivity(ConnectDeviceActivity::class.java, intent).setup().get()
        val webView = web.findViewById<WebView>(R.id.webViewOfConnectDevice)
        // the page the web view loads links the service and goes on to the app's callback
        val page = OkHttpClient().newCall(Request.Builder().url(shadowOf(webView).lastLoadedUrl).build()).execute().body!!.string()
        // The first href in the page is taken as the callback link.
        val callback = Regex("href=\"([^\"]+)\"").find(page)!!.groupValues[1]
        // A hand-built main-frame GET with no redirect or gesture, so that the connect screen's
        // own client decides how to handle the callback.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(callback)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // The client must claim the callback by returning true, and the connect screen must then
        // be finishing.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request))
        assertTrue(web.isFinishing)

        // Takes the first screen through pause and back to resume, as returning from the connect
        // screen would; the next wait expects the row to read linked afterwards.
        controller.pause().stop().restart().start().resume()
        waitForRow(screen, "e-SMBG", R.string.cooperation_linked).performClick()
        assertTrue(Screens.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        // Confirms the unlink with the dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitForRow(screen, "e-SMBG", R.string.cooperation_unlinked)
        // Once the row is back to unlinked, the latest toast must read the cooperation_offline
        // string.
        assertEquals(screen.getString(R.string.cooperation_offline), ShadowToast.getTextOfLatestToast())
        // The server's cooperation value for "ark" must be 0 after the unlink.
        assertEquals(0, server.cooperation("taro@example.com", "ark"))
    }
}
