/*
 * Opens HomeActivity as a logged-in user and drives its bottom navigation. First it checks that
 * every tab's label is visible. It then selects the mall tab and checks that the shared WebView
 * loads the mall page with the saved token as a Bearer header. Last it selects the share tab,
 * waits for its fragment's WebView to load a URL carrying a token, and fetches that URL directly
 * from the StubServer twice. The second fetch confirms that the server accepts the token only
 * once.
 */
package jp.welvovan.karte.presentation.ui.home

import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.descendants
import jp.welvovan.karte.AppTestRule
import jp.welvovan.karte.R
import jp.welvovan.karte.Screens
import jp.welvovan.karte.db.DatabaseHelper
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
import stubserver.StubServer
import java.net.HttpURLConnection
import java.net.URL
import com.google.android.material.bottomnavigation.BottomNavigationView

/** Jobs 38 and 39: the mall tab opens the mall page with the user's token; the share tab opens its page for a one-time token. */
@RunWith(RobolectricTestRunner::class)
class HomeTabsTest {
    @get:Rule
    val appTestRule = AppTestRule()

    private lateinit var server: StubServer
    private lateinit var token: String

    @Before
    fun logIn() {
        server = StubServer.start(443)
        server.addUser("hanako@example.com", "Passw0rd", true)
        server.addPatient("hanako@example.com", 158.0, 50.5, "山田", "花子", "1980-01-02", 2)
        // Kept in a field so that the test can compare the Authorization header with the token the
        // app was given.
        token = server.login("hanako@example.com")
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).saveAccount(1, 158f, 50.5f, token, 3600, "r",
            "hanako@example.com", "山田", "花子", "1980-01-02", 2, null, null, true, true)
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun homeOpensTheMallWithTheBearerTokenAndTheShareTabWithAOneTimeToken() {
        val intent = Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java)
            .putExtra(HomeActivity.CALLED_BY_LOGIN, true)
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        val bar = home.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // every tab shows its label, not only the selected one
        bar.menu.children.forEach { item -> assertTrue("${item.title}", bar.findViewById<ViewGroup>(item.itemId).descendants.any { it is TextView && it.isShown && it.text == item.title }) }
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.navigation_mall

        val mall = shadowOf(home.findViewById<WebView>(R.id.web_view))
        assertEquals("https://mall.example/app/index.html", mall.lastLoadedUrl)
        // The header must be the same token that setup saved, prefixed with "Bearer ".
        assertEquals("Bearer $token", mall.lastAdditionalHttpHeaders["Authorization"])

        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.navigation_share
        // The share tab's fragment is found by its tag. requireView throws if that fragment has
        // not created its view yet.
        val share = home.supportFragmentManager.findFragmentByTag("home_tab_share")!!.requireView().findViewById<WebView>(R.id.web_view)
        // The share URL is loaded only after the app obtains a one-time token, so the test waits
        // for the first load.
        assertTrue(Screens.waitFor { shadowOf(share).lastLoadedUrl != null })
        val url = shadowOf(share).lastLoadedUrl
        // Only the prefix is checked, because the token after "?token=" differs on each run.
        assertTrue(url, url.startsWith(home.getString(R.string.welvovan_share_production) + "?token="))
        // the server serves the share page once for the token it issued to this user, then refuses it
        val page = URL(url).openConnection() as HttpURLConnection
        assertEquals(200, page.responseCode)
        assertTrue(page.inputStream.reader().readText().contains("山田 花子"))
        // A second request for the same URL gets 401, which shows that the first use spent the
        // token.
        assertEquals(401, (URL(url).openConnection() as HttpURLConnection).responseCode)
    }
}
