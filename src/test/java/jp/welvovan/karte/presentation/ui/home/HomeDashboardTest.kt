/*
 * Opens HomeActivity as it is opened after a log-in, with a user whose rewards the server holds.
 * It then checks what the dashboard pulls from the server: the banner pager, the stored ads, the
 * point total, and the device id sent with the points request. It also checks where each tile and
 * the text banner lead. Every check reads the intent the activity recorded as started instead of
 * opening the next screen. The one exception is the exercise tile, whose permission step is
 * completed by handing a result back to HomeActivity.
 */
package jp.welvovan.karte.presentation.ui.home

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import jp.welvovan.karte.AppTestRule
import jp.welvovan.karte.R
import jp.welvovan.karte.Screens
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.presentation.ui.category.CategoryTopFragmentActivity
import jp.welvovan.karte.presentation.ui.health_connect.HealthConnectFromScreenType
import jp.welvovan.karte.presentation.ui.health_connect.HealthConnectPermissionsActivity
import jp.welvovan.karte.presentation.ui.home.food_function.food_list.FoodListActivity
import jp.welvovan.karte.presentation.ui.home.medicine_function.top.MedicineTopActivity
import jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_list.SleepListActivity
import jp.welvovan.karte.ui.activity.category.BloodPressureActivity
import jp.welvovan.karte.ui.activity.category.MotionActivity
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
import util.DeviceIdProvider

/** After a log-in, home opens on the dashboard with the server's banners and points; its tiles and banners open their screens. */
@RunWith(RobolectricTestRunner::class)
class HomeDashboardTest {
    @get:Rule
    val appTestRule = AppTestRule()

    private lateinit var server: StubServer
    private lateinit var home: HomeActivity

    @Before
    fun logIn() {
        server = StubServer.start(443)
        server.addUser("hanako@example.com", "Passw0rd", true)
        // These reward points are the 7 that getTotalPoint must return once the dashboard has
        // loaded.
        server.addReward("hanako@example.com", 7)
        val token = server.login("hanako@example.com")
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).saveAccount(1, 158f, 50.5f, token, 3600, "r",
            "hanako@example.com", "山田", "花子", "1980-01-02", 2, null, null, true, true)
        val intent = Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java).putExtra(HomeActivity.CALLED_BY_LOGIN, true)
        // The activity is built once per test in setup and shared by both tests, so each test
        // starts from the freshly resumed dashboard.
        home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun theDashboardShowsTheServersBannersAndPointsAndABannerOpensOutside() {
        val pager = home.findViewById<ViewPager>(R.id.banner_view_pager)
        // the two enabled banners of the server's three, shown twice round; all three kept in tb_ad
        assertTrue(Screens.waitFor { pager.adapter?.count == 4 && home.mainViewModel.points != null })
        // The stored count is 3, not 2, because the local table keeps the disabled banner that the
        // pager leaves out.
        assertEquals(3, DatabaseHelper.getInstance(home).selectAd(1).size)
        assertEquals(7, home.mainViewModel.points!!.getTotalPoint())
        // The points request carries this device's id, and the server records it as the reward
        // uuid, so the two must match.
        assertEquals(DeviceIdProvider.getDeviceId(home), server.rewardUuid("hanako@example.com"))

        // The text banner's page may not be attached to the pager yet, so this waits until
        // linkName finds its title view.
        assertTrue(Screens.waitFor { linkName(pager) != null })
        assertEquals("健康コラム", linkName(pager)!!.text.toString())
        (linkName(pager)!!.parent as View).performClick()
        val outside = Screens.nextStarted(home)!!
        // A plain ACTION_VIEW intent with the banner's address as data, not a component inside the
        // app.
        assertEquals(Intent.ACTION_VIEW, outside.action)
        assertEquals(Uri.parse("https://web.example/column"), outside.data)
    }

    @Test
    fun eachTileOpensItsScreen() {
        // Clicks the view with the given id and returns the intent it started. It fails with a
        // null-pointer error when the click started nothing.
        fun tap(id: Int): Intent {
            home.findViewById<View>(id).performClick()
            return Screens.nextStarted(home)!!
        }
        assertEquals(BloodPressureActivity::class.java.name, tap(R.id.section_home_11).component!!.className)
        // Five tiles all open CategoryTopFragmentActivity and differ only in the "type" extra, so
        // each id is paired with the type it must send.
        for ((id, type) in listOf(R.id.section_home_4 to "weights", R.id.section_home_3 to "blood_sugars",
                R.id.section_home_1 to "actions", R.id.section_home_2 to "cavis", R.id.section_home_5 to "specimens")) {
            val intent = tap(id)
            assertEquals(CategoryTopFragmentActivity::class.java.name, intent.component!!.className)
            assertEquals(type, intent.getStringExtra("type"))
        }
        assertEquals(FoodListActivity::class.java.name, tap(R.id.section_home_6).component!!.className)
        assertEquals(MedicineTopActivity::class.java.name, tap(R.id.section_home_9).component!!.className)
        assertEquals(SleepListActivity::class.java.name, tap(R.id.section_home_8).component!!.className)

        // exercise passes through the Health Connect permissions screen, then opens the steps screen
        val permissions = tap(R.id.section_home_7)
        assertEquals(HealthConnectPermissionsActivity::class.java.name, permissions.component!!.className)
        // The extra tells the permissions screen that it was opened from the exercise tile.
        assertEquals(HealthConnectFromScreenType.MOTION, permissions.getSerializableExtra("HEALTH_CONNECT_FROM_SCREEN_TYPE_KEY"))
        // Handing RESULT_OK back stands for the permissions being granted, and HomeActivity reacts
        // to it by starting MotionActivity.
        shadowOf(home).receiveResult(permissions, Activity.RESULT_OK, Intent())
        assertEquals(MotionActivity::class.java.name, Screens.nextStarted(home)!!.component!!.className)
    }

    /** The title of the text banner among the pages the pager holds. */
    private fun linkName(pager: ViewPager): TextView? =
        (0 until pager.childCount).mapNotNull { pager.getChildAt(it).findViewById<TextView>(R.id.mLinkName) }.firstOrNull()
}
