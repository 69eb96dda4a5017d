/*
 * Checks that the food list's help icon opens the help screen, and that the help screen loads the
 * food help image in its WebView. Before each test, the setup starts the StubServer, adds a user
 * and a patient, and saves an account holding the token from server.login, so the list opens as a
 * logged-in user. After each test the server is stopped. The test then follows the started intent
 * by hand, because Robolectric records started activities but does not launch them.
 */
package jp.welvovan.karte.presentation.ui.help

import android.content.Intent
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import jp.welvovan.karte.AppTestRule
import jp.welvovan.karte.R
import jp.welvovan.karte.Screens
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.presentation.ui.home.food_function.food_list.FoodListActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** A screen's help icon opens the help page at the URL the screen names. */
@RunWith(RobolectricTestRunner::class)
class HelpTest {
    @get:Rule
    val appTestRule = AppTestRule()

    private lateinit var server: StubServer
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun logIn() {
        // The server has to exist before the account is saved, because the saved token is the one
        // that server.login issues here.
        server = StubServer.start(443)
        server.addUser("hanako@example.com", "Passw0rd", true)
        server.addPatient("hanako@example.com", 158.0, 50.5, "山田", "花子", "1980-01-02", 2)
        DatabaseHelper.getInstance(app).saveAccount(1, 158f, 50.5f, server.login("hanako@example.com"), 3600, "r",
            "hanako@example.com", "山田", "花子", "1980-01-02", 2, null, null, true, true)
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun theFoodListsHelpIconOpensItsHelpPage() {
        val list = Robolectric.buildActivity(FoodListActivity::class.java, Intent(app, FoodListActivity::class.java)).setup().get()
        // The help icon is taken to be the toolbar menu's first item, so a change in the menu
        // order would make this pick another item.
        val help = list.findViewById<Toolbar>(R.id.toolbar).menu.getItem(0)
        list.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(help.itemId, 0)
        // The double bang makes the test fail at this line when the tap started nothing.
        val intent = Screens.nextStarted(list)!!
        assertEquals(HelpWebViewActivity::class.java.name, intent.component!!.className)
        // The recorded intent is replayed into a new HelpWebViewActivity, because Robolectric does
        // not open the screen itself.
        val page = Robolectric.buildActivity(HelpWebViewActivity::class.java, intent).setup().get()
        val web = shadowOf(page.findViewById<WebView>(R.id.web_view))
        // lastLoadedUrl holds only the latest load, so any later load in setup would replace the
        // URL checked here.
        assertEquals("https://app.example/images/help/food_android.png", web.lastLoadedUrl)
    }
}
