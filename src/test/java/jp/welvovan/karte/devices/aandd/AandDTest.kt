/*
 * Runs the Bluetooth LE receive screens for a blood-pressure monitor, a scale and a wristband
 * under Robolectric. Before each test, grantAndLogIn grants the Bluetooth permissions, starts a
 * StubServer and stores a logged-in account. A test bonds a StandInBleDevice on the shadow
 * adapter, starts a receive screen and clicks its start button so the screen opens a gatt. It then
 * publishes the device's service on the shadow gatt and lets the device replay its queued records
 * into that gatt's callback. The intent the screen starts must target HomeActivity and carry the
 * readings as lists of string maps under aanddBPs, aanddWSs or aanddACTs. Building Home from that
 * intent leads to the upload polled on the server.
 */
package jp.welvovan.karte.devices.aandd

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.view.View
import android.widget.ImageButton
import androidx.fragment.app.DialogFragment
import jp.welvovan.karte.AppTestRule
import jp.welvovan.karte.R
import jp.welvovan.karte.Screens
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.presentation.ui.home.HomeActivity
import jp.welvovan.karte.presentation.ui.home.PeripheralScreens
import jp.welvovan.karte.ui.fragment.PeripheralItem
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
import standin.StandInBleDevice
import stubserver.StubServer
import java.util.Calendar
import java.util.GregorianCalendar

/** Jobs 24 to 26: readings of a stand-in A&D monitor, scale and wristband reach Home and the server. */
@RunWith(RobolectricTestRunner::class)
class AandDTest {
    @get:Rule
    val appTestRule = AppTestRule()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Recreated in grantAndLogIn and stopped in stopServer, so every test starts with a single
     * user and patient.
     */
    private lateinit var server: StubServer

    @Before
    fun grantAndLogIn() {
        // Granted before any screen is built, so every screen below runs with both connect and
        // scan permissions held.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        server = StubServer.start(443)
        server.addUser("hanako@example.com", "Passw0rd", true)
        server.addPatient("hanako@example.com", 158.0, 50.5, "山田", "花子", "1980-01-02", 2)
        DatabaseHelper.getInstance(app).saveAccount(1, 158f, 50.5f, server.login("hanako@example.com"), 3600, "r",
            "hanako@example.com", "山田", "花子", "1980-01-02", 2, null, null, true, true)
    }

    @After
    fun stopServer() = server.stop()

    /** The device is bonded with the phone. */
    private fun bond(device: StandInBleDevice) {
        // A single fixed address is bonded and given the device's name, so a screen looking
        // through bonded devices finds exactly one, named as the device is.
        val adapter = (app.getSystemService(BluetoothManager::class.java)).adapter
        val remote = adapter.getRemoteDevice("00:A0:50:00:00:01")
        shadowOf(remote).setName(device.name)
        shadowOf(adapter).setBondedDevices(setOf(remote))
    }

    /** Starts the screen, taps start and lets the device send; returns what goes to Home. */
    private fun receive(screen: Class<out Activity>, intent: Intent, device: StandInBleDevice): Intent {
        // Callers pass UA651DataReciveActivity and UC352DataReciveActivity, and the cast must hold
        // for both, or the helper fails before anything is sent.
        val activity = Robolectric.buildActivity(screen, intent).setup().get() as UA651DataReciveActivity
        // The test relies on the start click to set gatt; the !! on the next line fails the test
        // if it is still null.
        activity.findViewById<ImageButton>(R.id.startBtn).performClick()
        val gatt = activity.gatt!!
        // The service is made discoverable before sending, so service discovery on the shadow gatt
        // finds it. sendTo then drives the screen's own gatt callback with the device's records.
        shadowOf(gatt).addDiscoverableService(device.service())
        device.sendTo(gatt, shadowOf(gatt).gattCallback)
        // Idling the main looper runs the work posted from the callbacks, including starting Home,
        // before nextStartedActivity is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // also returns the intent unchanged while asserting that it targets HomeActivity.
        return shadowOf(activity).nextStartedActivity.also { assertEquals(HomeActivity::class.java.name, it.component!!.className) }
    }

    @Test
    fun twoBloodPressuresFromAPairedUA651AreConfirmedOnHomeAndSent() {
        // Two readings on one day. GregorianCalendar months are zero-based constants, so MAY
        // produces the 05 seen in the expected timestamps.
        val monitor = StandInBleDevice.bloodPressureMonitor()
            .bloodPressure(128, 84, 66, GregorianCalendar(2024, Calendar.MAY, 3, 7, 9))
            .bloodPressure(121, 79, 70, GregorianCalendar(2024, Calendar.MAY, 3, 19, 30))
        bond(monitor)
        val row = PeripheralScreens.intentFor(app, PeripheralItem.AndBloodPressureItem)!!
        val pairing = Robolectric.buildActivity(UA651PairingActivity::class.java, row).setup().get()
        // The button2 click moves on to the receive screen, and that intent must carry
        // isAfterPairing set to true.
        pairing.findViewById<ImageButton>(R.id.button2).performClick()
        val next = shadowOf(pairing).nextStartedActivity
        assertTrue(next.getBooleanExtra("isAfterPairing", false))

        val home = receive(UA651DataReciveActivity::class.java, next, monitor)
        @Suppress("UNCHECKED_CAST")
        val readings = home.getSerializableExtra("aanddBPs") as ArrayList<HashMap<String, String>>
        // Each map is flattened in the order the device sent its readings. For example, 128, 84,
        // 66 at 7:09 becomes 128/84/66 2024/05/03 07:09:00.
        assertEquals(listOf("128/84/66 2024/05/03 07:09:00", "121/79/70 2024/05/03 19:30:00"),
            readings.map { "${it["systolicVal"]}/${it["diastolicVal"]}/${it["pulse"]} ${it["timestamp"]}" })
        // the row now opens the receive screen
        assertEquals(UA651DataReciveActivity::class.java.name, PeripheralScreens.intentFor(app, PeripheralItem.AndBloodPressureItem)!!.component!!.className)

        val homeScreen = Robolectric.buildActivity(HomeActivity::class.java, home).setup().get()
        // Only after OK is clicked on the confirm dialog is the server expected to hold the
        // readings.
        val confirm = homeScreen.supportFragmentManager.findFragmentByTag("MeasurementDataConfirmDialogFragment") as DialogFragment
        confirm.requireDialog().findViewById<View>(R.id.button_ok).performClick()
        // Both readings must land on 2024-05-03; the server day uses dashes while the extras'
        // timestamps use slashes.
        assertTrue(Screens.waitFor { server.day("hanako@example.com", "blood_pressures", "2024-05-03")?.toString()?.let { "128" in it && "121" in it } == true })
    }

    @Test
    fun aWeightFromAPairedUC352IsSent() {
        val scale = StandInBleDevice.scale().weight(62.4, GregorianCalendar(2024, Calendar.MAY, 3, 7, 0))
        bond(scale)
        // The flag is set before intentFor is asked, so the row's intent is worked out with the
        // AandDDataUC352 status already true. That intent then goes straight to the receive screen
        // with no pairing step.
        app.getSharedPreferences("AandDDataUC352", 0).edit().putBoolean("status", true).apply()
        val home = receive(UC352DataReciveActivity::class.java, PeripheralScreens.intentFor(app, PeripheralItem.AndWeightItem)!!, scale)
        @Suppress("UNCHECKED_CAST")
        val weights = home.getSerializableExtra("aanddWSs") as ArrayList<HashMap<String, String>>
        // single() fails the test on zero or on more than one weight.
        assertEquals("62.4 2024/05/03 07:00:00", weights.single().let { "${it["weight"]} ${it["timestamp"]}" })
        // Home is only set up here; no dialog is clicked before the weight is polled on the
        // server.
        Robolectric.buildActivity(HomeActivity::class.java, home).setup()
        assertTrue(Screens.waitFor { server.day("hanako@example.com", "weights", "2024-05-03")?.toString()?.contains("62.4") == true })
    }

    @Test
    fun stepsBloodPressureAndWeightFromAUW302GoToHomeWithStepsAsOneRecordADay() {
        // Three step entries over two days, plus one pressure reading and one weight.
        val wristband = StandInBleDevice.wristband()
            .steps(120, 5.0, GregorianCalendar(2024, Calendar.MAY, 2, 8, 0))
            .steps(80, 3.5, GregorianCalendar(2024, Calendar.MAY, 2, 18, 0))
            .steps(50, 2.0, GregorianCalendar(2024, Calendar.MAY, 3, 9, 0))
            .bloodPressure(132, 86, 71, GregorianCalendar(2024, Calendar.MAY, 3, 7, 20))
            .weight(58.5, GregorianCalendar(2024, Calendar.MAY, 3, 7, 25))
        bond(wristband)
        // Row 2 of the device tab opens the wristband's pairing screen. The pairing screen and the
        // receive screen both use aandd_dr_button2 as their button.
        val pairing = Robolectric.buildActivity(UW302PairingActivity::class.java, Screens.deviceTab()(2)).setup().get()
        pairing.findViewById<ImageButton>(R.id.aandd_dr_button2).performClick()
        val activity = Robolectric.buildActivity(UW302DataReciveActivity::class.java, shadowOf(pairing).nextStartedActivity).setup().get()
        activity.findViewById<ImageButton>(R.id.aandd_dr_button2).performClick()
        val gatt = activity.gatt!!
        shadowOf(gatt).addDiscoverableService(wristband.service())
        wristband.sendTo(gatt, shadowOf(gatt).gattCallback)
        // Unlike receive, this path does not idle the looper, so the started intent must already
        // be recorded when sendTo returns.
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val days = home.getSerializableExtra("aanddACTs") as ArrayList<HashMap<String, String>>
        // Steps are summed per day. On 2024-05-02, 120 + 80 gives 200 steps and 5.0 + 3.5 gives
        // 8.5 energy, while 2024-05-03 keeps its single 50 and 2.0.
        assertEquals(listOf("2024-05-02 200 8.5", "2024-05-03 50 2.0"), days.map { "${it["day"]} ${it["step"]} ${it["energy"]}" })
        @Suppress("UNCHECKED_CAST")
        val readings = listOf("aanddBPs" to "systolicVal", "aanddWSs" to "weight").map { (extra, key) -> (home.getSerializableExtra(extra) as ArrayList<HashMap<String, String>>).single()[key] }
        assertEquals(listOf("132", "58.5"), readings)
        Robolectric.buildActivity(HomeActivity::class.java, home).setup()
        // Checks only that some activities record exists for 2024-05-03 once Home has been set up.
        assertTrue(Screens.waitFor { server.day("hanako@example.com", "activities", "2024-05-03") != null })

        // read again with the same entries on the wristband: the steps already sent are not counted again
        val again = Robolectric.buildActivity(UW302DataReciveActivity::class.java, Screens.deviceTab()(2)).setup().get()
        again.findViewById<ImageButton>(R.id.aandd_dr_button2).performClick()
        shadowOf(again.gatt!!).addDiscoverableService(wristband.service())
        wristband.sendTo(again.gatt!!, shadowOf(again.gatt!!).gattCallback)
        @Suppress("UNCHECKED_CAST")
        val resent = shadowOf(again).nextStartedActivity.getSerializableExtra("aanddACTs") as ArrayList<HashMap<String, String>>
        // The 2024-05-02 total of 200 steps drops out, while 2024-05-03, with 50 steps and 2.0, is
        // still handed to Home.
        assertEquals(listOf("2024-05-03 50 2.0"), resent.map { "${it["day"]} ${it["step"]} ${it["energy"]}" })
    }
}
