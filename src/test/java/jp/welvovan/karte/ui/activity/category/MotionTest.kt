/*
 * Checks that steps entered by hand reach both the steps list and the stub server's stored day.
 * Before the test, a user and patient are created on a fresh stub server, and a matching account
 * is saved locally with the issued token. The test taps today's row and builds the input activity
 * from the recorded for-result intent. It then hands the input screen's result back by hand,
 * because Robolectric does not deliver results itself. todaysRow forces a layout on every call, so
 * the row's view holder exists whenever it is read.
 */
package jp.welvovan.karte.ui.activity.category

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import jp.welvovan.karte.AppTestRule
import jp.welvovan.karte.R
import jp.welvovan.karte.Screens
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.ui.fragment.dialog.AlertDialogFragment
import jp.welvovan.karte.ui.others.GraphScrollView
import jp.welvovan.karte.ui.others.MotionItemCell
import jp.welvovan.karte.viewmodel.MeasuredDataViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.util.Date

/** Steps entered by hand for a day of the list, as Home opens the steps screen. */
@RunWith(RobolectricTestRunner::class)
class MotionTest {
    @get:Rule
    val appTestRule = AppTestRule()

    private lateinit var server: StubServer
    private val app = RuntimeEnvironment.getApplication()
    private val login = "jiro@example.com"
    /**
     * Formatted with the app's own formatter, so it matches the date key under which the server
     * stores the day.
     */
    private val today = MeasuredDataViewModel.formatDate(Date())

    @Before
    fun logIn() {
        server = StubServer.start(443)
        server.addUser(login, "Passw0rd", true)
        server.addPatient(login, 172.0, 65.0, "山田", "次郎", "1985-03-04", 1)
        val token = server.login(login)
        DatabaseHelper.getInstance(app).saveAccount(1, 172f, 65f, token, 3600, "r",
            login, "山田", "次郎", "1985-03-04", 1, null, null, true, true)
    }

    @After
    fun stopServer() = server.stop()

    private fun todaysRow(activity: MotionActivity): MotionItemCell? {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // The list is measured and laid out into fixed bounds so that it creates holders; without
        // this, findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        // Position 0 is taken as today's row. It returns null until that row is bound, and waitFor
        // treats null as not ready yet.
        return list.findViewHolderForAdapterPosition(0)?.itemView as MotionItemCell?
    }

    @Test
    fun aDayEnteredByHandShowsInTheListAndIsOnTheServer() {
        // HomeFragment starts it this way once HealthConnectPermissionsActivity has returned
        val activity = Robolectric.buildActivity(MotionActivity::class.java, Intent(app, MotionActivity::class.java)).setup().get()
        // "-" is what the row shows before any steps exist for the day.
        assertTrue(Screens.waitFor { todaysRow(activity)?.binding?.motionStepsValue?.text == "-" })

        todaysRow(activity)!!.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        val input = Robolectric.buildActivity(InputMotionActivity::class.java, started.intent).setup().get()
        input.binding.editTextForStep.setText("8123")
        input.binding.editTextForMediumWalkingTime.setText("45")
        input.binding.editTextForDistance.setText(".") // no number: refused, and the screen stays
        input.binding.registerButton.performClick()
        // The refused input keeps the screen open and shows an alert dialog, found by its class's
        // simple-name tag.
        assertFalse(input.isFinishing)
        assertTrue(Screens.waitFor { input.supportFragmentManager.findFragmentByTag(AlertDialogFragment::class.java.simpleName) != null })
        // An empty distance is accepted, so the second register click finishes the screen.
        input.binding.editTextForDistance.setText("")
        input.binding.registerButton.performClick()
        assertTrue(input.isFinishing)
        shadowOf(activity).receiveResult(started.intent, 101, shadowOf(input).resultIntent)

        // The row groups digits, so the entered 8123 shows as "8,123".
        assertTrue(Screens.waitFor { todaysRow(activity)?.binding?.motionStepsValue?.text == "8,123" })
        assertEquals("45", todaysRow(activity)!!.binding.activityTimeValue.text.toString())
        val chart = activity.findViewById<GraphScrollView>(R.id.scroll_view) // the chart page shows the newest day, at its right end
        // scrollX equals the content width minus the view width only when the chart is scrolled
        // fully right; scrollX > 0 also requires the content to be wider than the view.
        assertTrue(Screens.waitForFrames { chart.scrollX > 0 && chart.scrollX == chart.getChildAt(0).width - chart.width })
        val walkings = server.day(login, "activities", today)!!.getAsJsonObject("record_data").getAsJsonArray("walkings")
        // The server keeps the raw count 8123 as an int, with no grouping.
        assertEquals(8123, walkings[0].asJsonObject["step_count"].asInt)
    }
}
