/*
 * Opens BloodPressureActivity against a stub server seeded in logIn, then checks readings in the
 * list, chart and summary pages. It also checks that the month picker changes the month and that
 * readings entered through BloodPressureRegisterActivity reach the server. rowOf finds a day's row
 * through the activity's dataList and forces a layout so its binding exists. register clicks a
 * cell, starts the register screen from the captured intent, submits it, and hands the result back
 * to the list when the screen finished. Dates come from day, relative to the current month, so the
 * tests do not depend on a fixed calendar.
 */
package jp.welvovan.karte.ui.activity.category

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import databinding.ListItemBloodPressureBinding
import jp.welvovan.karte.AppTestRule
import jp.welvovan.karte.R
import jp.welvovan.karte.Screens
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.presentation.ui.home.blood_pressure.register.BloodPressureRegisterActivity
import jp.welvovan.karte.services.ConnectionReceiver
import jp.welvovan.karte.ui.fragment.dialog.AlertDialogFragment
import jp.welvovan.karte.ui.fragment.dialog.MonthPickerDialogFragment
import jp.welvovan.karte.ui.others.GraphScrollView
import jp.welvovan.karte.viewmodel.BloodPressureViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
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
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer

/** Jobs 9 and 10: the blood-pressure list, chart and summary as Home opens them, and readings recorded by hand. */
@RunWith(RobolectricTestRunner::class)
class BloodPressureTest {
    @get:Rule
    val appTestRule = AppTestRule()

    private lateinit var server: StubServer
    private val app = RuntimeEnvironment.getApplication()
    private val login = "hanako@example.com"
    /**
     * Shifts the current date by offsetMonths and, when given, sets the day of the month; day(-6,
     * 15) is the 15th six months back, and day(0) is today.
     */
    private fun day(offsetMonths: Int, dayOfMonth: Int? = null): String = Calendar.getInstance().run {
        add(Calendar.MONTH, offsetMonths)
        dayOfMonth?.let { set(Calendar.DAY_OF_MONTH, it) }
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(time)
    }

    /**
     * A single reading at 07:30 with diastolic 80 and pulse 70 fixed; only systolic varies, so
     * assertions can tell the days apart.
     */
    private fun reading(date: String, systolic: Int) = JsonParser.parseString(
        """{"record_date":"$date","record_data":{"blood_pressures":[{"blood_pressure_class":"1","blood_pressure_index":1,
        "blood_pressure_time":"07:30","blood_pressure_systolic":$systolic,"blood_pressure_diastolic":80,"pulse":70,"ihb":0}]}}"""
    ).asJsonObject

    @Before
    fun logIn() {
        ConnectionReceiver.pendingBatches.clear() // a batch another test's app left open would hold ours back
        server = StubServer.start(443)
        server.addUser(login, "Passw0rd", true)
        server.addPatient(login, 158.0, 50.5, "山田", "花子", "1980-01-02", 2)
        val token = server.login(login)
        DatabaseHelper.getInstance(app).saveAccount(1, 158f, 50.5f, token, 3600, "r",
            login, "山田", "花子", "1980-01-02", 2, null, null, true, true)
    }

    @After
    fun stopServer() = server.stop()

    private fun open(): BloodPressureActivity =
        Robolectric.buildActivity(BloodPressureActivity::class.java, Intent(app, BloodPressureActivity::class.java)).setup().get()

    private fun rowOf(activity: BloodPressureActivity, date: String): ListItemBloodPressureBinding? {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        val position = activity.dataList.indexOfFirst { (it as BloodPressureViewModel.BloodPressureDataByDate).record_date == date }
        // Null while the date is not loaded yet, so callers polling through waitFor keep waiting.
        if (position < 0) return null
        list.scrollToPosition(position)
        // A tall manual layout binds the scrolled-to row so it has a view holder; without it
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 1080, 20000)
        return (list.findViewHolderForAdapterPosition(position)?.itemView)?.let { androidx.databinding.DataBindingUtil.getBinding(it) }
    }

    @Test
    fun readingsShowInListChartAndSummaryAndTheMonthPickerChangesTheMonth() {
        // One reading today and one six months back, so the second can only appear after the
        // picker moves to its month.
        server.putDay(login, "blood_pressures", reading(day(0), 128))
        val old = day(-6, 15)
        server.putDay(login, "blood_pressures", reading(old, 141))
        val activity = open()
        assertTrue(Screens.waitFor { rowOf(activity, day(0))?.morning1?.binding?.systolicView?.text == "128" })
        // The chart's first row shows today's systolic value.
        assertEquals("128", activity.findViewById<TextView>(R.id.integer_row_one_systolic).text.toString())

        // Page 2 of the pager is the one whose summaries the test waits for.
        activity.binding.listAndChartViewpager.currentItem = 2
        assertTrue(Screens.waitFor { activity.viewModel.summaries.isNotEmpty() })
        // Runs the posted list update so the summary row is bound before it is measured.
        ShadowLooper.idleMainLooper()
        // The average of a single reading of 128 is shown as 128.0.
        assertEquals("128.0", activity.findViewById<RecyclerView>(R.id.list_view).let {
            it.measure(0, 0); it.layout(0, 0, 1080, 4000)
            (it.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.summary_average)
                .findViewById<TextView>(R.id.systolic_view)).text.toString()
        })

        activity.binding.listAndChartViewpager.currentItem = 0
        activity.binding.calendarButton.performClick()
        ShadowLooper.idleMainLooper()
        val picker = activity.supportFragmentManager.fragments.first { it is MonthPickerDialogFragment } as MonthPickerDialogFragment
        // When six months back falls in the previous year, for example from a February, the picker
        // is first moved back a year.
        if (day(-6).take(4) != day(0).take(4)) picker.binding!!.buttonPreviousYear.performClick()
        // Picks the month button by reflection from the month digits of old; a month of 08 gives
        // buttonMonth8.
        picker.binding!!.javaClass.getField("buttonMonth" + old.substring(5, 7).toInt()).let { (it.get(picker.binding) as Button).performClick() }
        assertTrue(Screens.waitFor { rowOf(activity, old)?.morning1?.binding?.systolicView?.text == "141" })
    }

    private fun register(activity: BloodPressureActivity, cell: (ListItemBloodPressureBinding) -> android.view.View,
                         systolic: String, diastolic: String): BloodPressureRegisterActivity {
        cell(rowOf(activity, day(0))!!).performClick()
        // The click starts the register screen for a result; its captured intent is replayed into
        // a separately built BloodPressureRegisterActivity.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(BloodPressureRegisterActivity::class.java.name, started.intent.component!!.className)
        val register = Robolectric.buildActivity(BloodPressureRegisterActivity::class.java, started.intent).setup().get()
        register.binding.systolicEdit.setText(systolic)
        register.binding.diastolicEdit.setText(diastolic)
        register.binding.registerButton.performClick()
        // Only an accepted entry finishes the screen. Its result is then delivered to the list
        // with request code 101, while a refused entry delivers nothing.
        if (register.isFinishing) shadowOf(activity).receiveResult(started.intent, 101, shadowOf(register).resultIntent)
        return register
    }

    @Test
    fun readingsEnteredByHandReachTheServerAndAnEmptySystolicIsRefused() {
        val activity = open()
        assertTrue(Screens.waitFor { rowOf(activity, day(0)) != null })
        register(activity, { it.morning1.binding.clickArea }, "132", "84")
        assertEquals("132", activity.findViewById<TextView>(R.id.integer_row_one_systolic).text.toString()) // the open chart too
        val chart = activity.findViewById<GraphScrollView>(R.id.scroll_view) // it shows the newest day, at its right end
        assertTrue(Screens.waitForFrames { chart.scrollX > 0 && chart.scrollX == chart.getChildAt(0).width - chart.width })
        // The upload is asynchronous, so the server is polled for today's record.
        assertTrue(Screens.waitFor { server.day(login, "blood_pressures", day(0)) != null })
        register(activity, { it.evening1.binding.clickArea }, "125", "79")
        // the open list draws the new reading at once
        assertEquals("125", rowOf(activity, day(0))!!.evening1.binding.systolicView.text.toString())
        // Both readings must end up in the one record the server holds for today.
        assertTrue(Screens.waitFor {
            server.day(login, "blood_pressures", day(0))?.getAsJsonObject("record_data")?.getAsJsonArray("blood_pressures")?.size() == 2
        })
        assertEquals("132", rowOf(activity, day(0))!!.morning1.binding.systolicView.text.toString())

        // The record count before the refused entry, kept to show that no request was sent for it.
        val requests = server.records(login, "blood_pressures").size
        val refused = register(activity, { it.evening2.binding.clickArea }, "", "80")
        ShadowLooper.idleMainLooper()
        // The refusal shows as an AlertDialogFragment on the register screen, which stays open.
        val alert = refused.supportFragmentManager.fragments.first { it is AlertDialogFragment } as AlertDialogFragment
        assertEquals(app.getString(R.string.blood_pressure_app__empty_systolic_error), alert.message)
        assertTrue(!refused.isFinishing)
        assertEquals(requests, server.records(login, "blood_pressures").size)
        register(activity, { it.morning2.binding.clickArea }, "", "") // a cleared slot is not counted
        // The third summary row still shows 2, the two readings entered earlier.
        assertEquals("2", activity.findViewById<TextView>(R.id.integer_row_three_systolic).text.toString())
    }
}
