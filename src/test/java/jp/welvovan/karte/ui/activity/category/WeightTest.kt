/*
 * Opens WeightActivity against a stub server seeded in logIn and enters a weight through the
 * InputWeightDialogFragment that today's row opens. The dialog is first submitted with no weight,
 * which must show its error and stay open. It is then submitted with 65.43 at 07:05, which must
 * reach the server and the list and scroll the chart to its newest day. The dialog lives in
 * WeightListFragment's child fragment manager, so the test looks for it there after idling the
 * main looper.
 */
package jp.welvovan.karte.ui.activity.category

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import jp.welvovan.karte.AppTestRule
import jp.welvovan.karte.R
import jp.welvovan.karte.Screens
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.services.ConnectionReceiver
import jp.welvovan.karte.ui.fragment.dialog.InputWeightDialogFragment
import jp.welvovan.karte.ui.others.GraphScrollView
import java.text.SimpleDateFormat
import java.util.Date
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
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer

/** A weight entered on WeightActivity's list (nothing starts the screen; it is started directly). */
@RunWith(RobolectricTestRunner::class)
class WeightTest {
    @get:Rule
    val appTestRule = AppTestRule()

    private lateinit var server: StubServer
    private val app = RuntimeEnvironment.getApplication()
    private val login = "hanako@example.com"
    /**
     * Today's date in yyyy-MM-dd, the form used to look up the day on the server.
     */
    private val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    @Before
    fun logIn() {
        // Clears any upload batches another test left open, so this test's send is not held back.
        ConnectionReceiver.pendingBatches.clear()
        server = StubServer.start(443)
        server.addUser(login, "Passw0rd", true)
        server.addPatient(login, 158.0, 50.5, "山田", "花子", "1980-01-02", 2)
        DatabaseHelper.getInstance(app).saveAccount(1, 158f, 50.5f, server.login(login), 3600, "r",
            login, "山田", "花子", "1980-01-02", 2, null, null, true, true)
    }

    @After
    fun stopServer() = server.stop()

    private fun todayRow(activity: WeightActivity): View? {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        // Position 0 is taken as today's row; it is null until the list has bound it.
        return list.findViewHolderForAdapterPosition(0)?.itemView
    }

    @Test
    fun aWeightEnteredInTheDialogIsOnTheServerAndInTheList() {
        val activity = Robolectric.buildActivity(WeightActivity::class.java, Intent(app, WeightActivity::class.java)).setup().get()
        assertTrue(Screens.waitFor { todayRow(activity) != null })
        todayRow(activity)!!.findViewById<View>(R.id.weight_entry_display_button).performClick()
        // Lets the dialog fragment be added before it is looked up.
        ShadowLooper.idleMainLooper()
        val input = activity.supportFragmentManager.fragments.filterIsInstance<WeightListFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<InputWeightDialogFragment>().single()
        val picker = input.binding!!
        // The positive button is kept and clicked twice, once to be refused and once to be
        // accepted.
        val register = (input.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)
        // Picker values are indexes into displayedValues, so the entry showing a dash is chosen by
        // its index.
        picker.numberPickerForWeight.value = picker.numberPickerForWeight.displayedValues.indexOf("-")
        register.performClick()
        assertEquals(View.VISIBLE, picker.textError.visibility) // no weight chosen: the dialog stays

        picker.numberPickerForWeight.value = picker.numberPickerForWeight.displayedValues.indexOf("65")
        // The two decimal pickers give the digits 4 and 3, so together with 65 the weight is
        // 65.43.
        picker.numberPickerForWeightFirstDecimal.value = 4
        picker.numberPickerForWeightSecondDecimal.value = 3
        // Hour 7 and minute 5 produce the weight_time of 07:05 asserted below.
        picker.numberPickerForHour.value = 7
        picker.numberPickerForMinute.value = 5
        register.performClick()
        // Polled because the upload is asynchronous.
        assertTrue(Screens.waitFor {
            server.day(login, "weights", today)?.getAsJsonObject("record_data")?.getAsJsonArray("weights")
                ?.get(0)?.asJsonObject?.get("weight")?.asDouble == 65.43
        })
        assertEquals("07:05", server.day(login, "weights", today)!!.getAsJsonObject("record_data").getAsJsonArray("weights")
            .get(0).asJsonObject.get("weight_time").asString) // the time set on the pickers, not the one the dialog opened with
        assertEquals("65.43", todayRow(activity)!!.findViewById<TextView>(R.id.weight_value).text.toString())
        val chart = activity.findViewById<GraphScrollView>(R.id.scroll_view) // the chart page shows the newest day, at its right end
        assertTrue(Screens.waitForFrames { chart.scrollX > 0 && chart.scrollX == chart.getChildAt(0).width - chart.width })
    }
}
