/*
 * Drives the sleep screens end to end against a stub server on port 443, with an account saved as
 * logged in before each test. Each test builds SleepListActivity, finds rows and graph entries by
 * their exact text, and follows every screen a tap starts by building it from the started intent,
 * since Robolectric does not launch activities itself. Waiting is done by polling through
 * Screens.waitFor while idle() advances the main looper, so loads and saves settle before each
 * check. Server state is read back through sleeps(), which looks up the nights the stub recorded
 * under a given day.
 */
package jp.welvovan.karte.presentation.ui.home.sleep_function

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.TimePicker
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import jp.welvovan.karte.AppTestRule
import jp.welvovan.karte.R
import jp.welvovan.karte.Screens
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_add_update.SleepAddUpdateActivity
import jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_detail.SleepDetailActivity
import jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_list.SleepListActivity
import jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_list.graph.SleepListTabGraphFragment
import jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_list.list.SleepListTabListFragment
import jp.welvovan.karte.presentation.ui.mypage.cooperation_setting.CooperationSettingActivity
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
import org.threeten.bp.LocalDate
import stubserver.StubServer
import java.time.Duration

/** Nights added, changed and deleted from the sleep list (as home's dashboard opens it), on the server and in its tabs. */
@RunWith(RobolectricTestRunner::class)
class SleepTest {
    @get:Rule
    val appTestRule = AppTestRule()

    private lateinit var server: StubServer
    private val app = RuntimeEnvironment.getApplication()
    /**
     * These are ISO yyyy-MM-dd strings, which match both the graph's label and the date prefix of
     * the server's datetimes.
     */
    private val today = LocalDate.now().toString()
    private val yesterday = LocalDate.now().minusDays(1).toString()

    @Before
    fun logIn() {
        // The stub is started before the account is saved, because the saved access token comes
        // from the stub's own login.
        server = StubServer.start(443)
        server.addUser("hanako@example.com", "Passw0rd", true)
        server.addPatient("hanako@example.com", 158.0, 50.5, "山田", "花子", "1980-01-02", 2)
        DatabaseHelper.getInstance(app).saveAccount(1, 158f, 50.5f, server.login("hanako@example.com"), 3600, "r",
            "hanako@example.com", "山田", "花子", "1980-01-02", 2, null, null, true, true)
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Runs 20 ms of queued main-thread work; each polling step of text() calls it so the UI can
     * catch up between checks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /**
     * Searches depth-first and returns the first TextView whose whole text equals the string;
     * partial matches never count.
     */
    private fun find(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    /** The view showing [text] under [root], waiting for it; or, with [shown] false, waits for it to go. */
    private fun text(root: () -> View, text: String, shown: Boolean = true): View? {
        // root is called anew on every poll, so a recreated fragment view is looked up again; the
        // final find repeats the search and returns null when shown is false.
        assertTrue("\"$text\" shown: ${!shown}", Screens.waitFor { idle(); (find(root(), text) != null) == shown })
        return find(root(), text)
    }

    /**
     * Returns a lambda rather than a view, so each call finds the first fragment of type T again;
     * requireView throws if that fragment has no view yet.
     */
    private inline fun <reified T : Fragment> tab(list: SleepListActivity): () -> View =
        { list.supportFragmentManager.fragments.first { it is T }.requireView() }

    /**
     * Builds and resumes the activity from the intent that from last started, and fails if none
     * was started.
     */
    private inline fun <reified T : Activity> next(from: Activity): T =
        Robolectric.buildActivity(T::class.java, Screens.nextStarted(from)).setup().get()

    private fun dialog(screen: FragmentActivity, tag: String): android.app.Dialog {
        // Waits for a fragment to be added under the tag; requireDialog throws if that fragment
        // has not created its dialog.
        assertTrue(Screens.waitFor { screen.supportFragmentManager.findFragmentByTag(tag) != null })
        return (screen.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireDialog()
    }

    /** Picks [hour]:[minute] (on the day the picker opens on) with the add screen's picker of [field]. */
    private fun pick(screen: SleepAddUpdateActivity, field: Int, hour: Int, minute: Int) {
        screen.findViewById<View>(field).performClick()
        val picker = dialog(screen, "SleepAddUpdatePickerDialog")
        // Sets the picker's hour and minute directly; the confirm button then hands the time to
        // the add screen.
        picker.findViewById<TimePicker>(R.id.time_picker).apply { this.hour = hour; this.minute = minute }
        picker.findViewById<View>(R.id.confirm_button).performClick()
        idle()
    }

    /** Taps [row] (when given), then saves the night on the add screen [from] opened, after [edit]. */
    private fun save(from: Activity, row: View?, edit: (SleepAddUpdateActivity) -> Unit = {}) {
        row?.performClick()
        val add = next<SleepAddUpdateActivity>(from)
        edit(add)
        add.findViewById<View>(R.id.save).performClick()
        // The add screen finishing is the sign the save went through, and the server checks that
        // follow rely on this wait.
        assertTrue(Screens.waitFor { add.isFinishing })
    }

    /**
     * Throws if the stub holds no record for the date; otherwise returns the sleeps array from its
     * record_data.
     */
    private fun sleeps(date: String) = server.sleepDay("hanako@example.com", date)!!["record_data"].asJsonObject["sleeps"].asJsonArray

    private fun openList(): SleepListActivity =
        Robolectric.buildActivity(SleepListActivity::class.java, Intent(app, SleepListActivity::class.java)).setup().get()

    @Test
    fun nightsAddedChangedAndDeletedAreOnTheServerAndInTheListAndTheGraph() {
        val list = openList()
        text(tab<SleepListTabGraphFragment>(list), today) // the graph opens on the newest night
        // Fitbit is not linked on the server: the hint shows, and its setting button opens the cooperation settings
        dialog(list, "SleepFitbitCooperationConfirmDialog").findViewById<View>(R.id.setting_button).performClick()
        // Only the started intent's class is checked; the settings screen itself is not built.
        assertEquals(CooperationSettingActivity::class.java.name, Screens.nextStarted(list)!!.component!!.className)

        val rows = tab<SleepListTabListFragment>(list)
        // Each call picks the first row with that text, and a saved night no longer matches it, so
        // the second call reaches the next empty row; the asserts below show the first is today's
        // night and the second is yesterday's.
        save(list, text(rows, "未入力")!!)
        save(list, text(rows, "未入力")!!) { pick(it, R.id.wake_time, 6, 30) }
        // With no edit, the default night runs from 23:00 the evening before to 07:00, and it is
        // stored under today's date.
        assertEquals("$yesterday 23:00:00", sleeps(today)[0].asJsonObject["start_datetime"].asString)
        // The 06:30 wake time picked on the second row's own day ends that night on yesterday's
        // date.
        assertEquals("$yesterday 06:30:00", sleeps(yesterday)[0].asJsonObject["end_datetime"].asString)
        for (night in listOf("23:00 〜 07:00", "23:00 〜 06:30")) text(rows, night)
        // the graph brings the night added last to its right edge
        text(tab<SleepListTabGraphFragment>(list), "23:00 〜 06:30")

        text(rows, "23:00 〜 07:00")!!.performClick()
        val detail = next<SleepDetailActivity>(list)
        detail.findViewById<View>(R.id.menu).performClick()
        dialog(detail, "SleepDetailBottomSheetDialog").findViewById<View>(R.id.update).performClick()
        // The update goes through the same add screen, started from the detail screen instead of
        // from a row, so no row is tapped.
        save(detail, null) { pick(it, R.id.bedtime, 22, 30) }
        assertEquals("$yesterday 22:30:00", sleeps(today)[0].asJsonObject["start_datetime"].asString)
        text(rows, "22:30 〜 07:00")

        text(rows, "23:00 〜 06:30")!!.performClick()
        val other = next<SleepDetailActivity>(list)
        other.findViewById<View>(R.id.menu).performClick()
        dialog(other, "SleepDetailBottomSheetDialog").findViewById<View>(R.id.delete).performClick()
        dialog(other, "SleepDeleteConfirmDialog").findViewById<View>(R.id.ok_button).performClick()
        // The detail screen finishing marks the delete as done before the server is read.
        assertTrue(Screens.waitFor { other.isFinishing })
        assertEquals(0, sleeps(yesterday).size())
        // Waits until no row reads the deleted night.
        text(rows, "23:00 〜 06:30", shown = false)
    }

    @Test
    fun aNightLongerThanADayShowsTheCheckMessageAndIsNotSent() {
        val list = openList()
        text(tab<SleepListTabListFragment>(list), "未入力")!!.performClick()
        val add = next<SleepAddUpdateActivity>(list)
        // The bedtime stays at its 23:00 default on the evening before, while the wake time
        // becomes 23:05 on the picker's day: 24 h 5 min, just over a day.
        pick(add, R.id.wake_time, 23, 5)
        add.findViewById<View>(R.id.save).performClick()
        assertTrue(Screens.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        assertEquals(add.getString(R.string.sleep_add_update_error_time), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // The check stops the save on the device, so the stub records no sleep at all.
        assertTrue(server.records("hanako@example.com", "sleeps").isEmpty())
    }
}
