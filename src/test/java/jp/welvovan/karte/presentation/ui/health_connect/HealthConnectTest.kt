/*
 * Tests Home's step sync from Health Connect, with HealthConnectStandIn holding the records and
 * granted permissions and a stub server receiving activity records. Each test clears that shared
 * holder first and adds steps with the steps helper. It then taps Home's exercise tile and hands
 * back the result of the screen it starts, which triggers the sync. stepCount reads a day's
 * walking steps from the server. The last test opens the permissions screen with nothing granted
 * and checks that declining its dialog cancels the screen.
 */
package jp.welvovan.karte.presentation.ui.health_connect

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.metadata.Metadata
import di.AppComponentProvider
import healthconnect.HealthConnectStandIn
import jp.welvovan.karte.AppTestRule
import jp.welvovan.karte.R
import jp.welvovan.karte.Screens
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.extensions.permissions
import jp.welvovan.karte.presentation.ui.home.HomeActivity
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
import stubserver.StubServer
import java.time.LocalDate
import java.time.ZoneId

/** The steps Health Connect holds are synced to the server from Home's exercise tile, none without the steps permission; a refusal on the permissions screen. */
@RunWith(RobolectricTestRunner::class)
class HealthConnectTest {
    @get:Rule
    val appTestRule = AppTestRule()

    private lateinit var server: StubServer
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun logIn() {
        // HealthConnectStandIn keeps its records and grants across tests, so it is emptied before
        // each one.
        HealthConnectStandIn.reset()
        server = StubServer.start(443)
        server.addUser("taro@example.com", "Passw0rd", true)
        server.addPatient("taro@example.com", 170.0, 60.0, "山田", "太郎", "1980-01-02", 1)
        val token = server.login("taro@example.com")
        DatabaseHelper.getInstance(app).saveAccount(1, 170f, 60f, token, 3600, "r",
            "taro@example.com", "山田", "太郎", "1980-01-02", 1, null, null, true, true)
    }

    @After
    fun stopServer() = server.stop()

    /**
     * A 30-minute steps record starting on the hour in the system zone, so its local day is [day]
     * whatever the zone.
     */
    private fun steps(day: LocalDate, hour: Int, count: Long): StepsRecord {
        val start = day.atTime(hour, 0).atZone(ZoneId.systemDefault())
        return StepsRecord(start.toInstant(), start.offset, start.plusMinutes(30).toInstant(), start.offset, count, Metadata.manualEntry())
    }

    /**
     * The first walking entry's step_count for the day, or null when the day, its record data or
     * the entry is missing.
     */
    private fun stepCount(date: LocalDate) = server.day("taro@example.com", "activities", date.toString())
        ?.getAsJsonObject("record_data")?.getAsJsonArray("walkings")?.get(0)?.asJsonObject?.get("step_count")?.asInt

    @Test
    fun stepsOfTwoDaysInHealthConnectAreSyncedToTheServer() {
        val today = LocalDate.now()
        val component = AppComponentProvider.from(app)
        // the last sync ran yesterday at noon: yesterday is still sent whole
        component.healthConnectUseCase.setSyncStartTime(today.minusDays(1).atTime(12, 0))
        // Expected totals: yesterday 1000 + 2000 = 3000, which includes the 08:00 record from
        // before the noon sync time; today 500; two days ago, 700 is outside the sync window and
        // must not be sent.
        HealthConnectStandIn.records += listOf(steps(today.minusDays(2), 9, 700), steps(today.minusDays(1), 8, 1000),
            steps(today.minusDays(1), 18, 2000), steps(today, 0, 500))
        // Every permission in permissions is granted, the steps one included.
        HealthConnectStandIn.granted += permissions

        // Home's exercise tile passes the permissions screen, whose return syncs the steps
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).setup().get()
        home.findViewById<View>(R.id.section_home_7).performClick()
        // The intent is the one Home started for a result, so the code 100 result reaches that
        // same request.
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivityForResult.intent, 100, Intent())
        // Today's count arriving marks the sync as done; the other days are read only after that.
        assertTrue(Screens.waitFor { stepCount(today) != null })
        assertEquals(3000, stepCount(today.minusDays(1)))
        assertEquals(500, stepCount(today))
        assertEquals(null, stepCount(today.minusDays(2)))
    }

    @Test
    fun withoutTheStepsPermissionNoStepsReachTheServer() {
        HealthConnectStandIn.records += steps(LocalDate.now(), 0, 500)
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).setup().get()
        home.findViewById<View>(R.id.section_home_7).performClick()
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivityForResult.intent, 100, Intent())
        // The condition never holds, so this waits out the full 1000 before the absence is
        // checked, giving a sync time to run if one had started.
        Screens.waitFor(1000) { false }
        assertEquals(null, stepCount(LocalDate.now()))
    }

    @Test
    fun refusedPermissionsAskAgainFromTheCooperationSettings() {
        // as the cooperation settings start it when Health Connect's row is tapped
        val intent = Intent(app, HealthConnectPermissionsActivity::class.java)
            .putExtra("HEALTH_CONNECT_FROM_SCREEN_TYPE_KEY", HealthConnectFromScreenType.COOPERATION_SETTING_CONNECT)
        val screen = Robolectric.buildActivity(HealthConnectPermissionsActivity::class.java, intent).setup().get()
        // Nothing was granted after the reset, so the screen shows the refused message at once.
        assertTrue(Screens.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        assertEquals(app.getString(R.string.health_connect_refused_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertTrue(Screens.waitFor { screen.isFinishing })
        // Declining finishes the screen with RESULT_CANCELED for the caller.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
    }
}
