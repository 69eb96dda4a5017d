/*
 * Runs the blood-pressure monitor flow end to end. A monitor built by StandInBleDevice is bonded
 * on a shadow Bluetooth adapter, the BleService_ instance created here is bound for the screen,
 * and the monitor's reading is pushed through the GATT callback. BlueToothActivity must then start
 * Home with the reading as a one-item list under "map". Confirming Home's dialog must put the
 * reading on the stub server for its day. The server is stopped in the finally block whatever the
 * wait returns.
 */
package jp.welvovan.karte.presentation.ui.devices.omron

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import jp.welvovan.karte.AppTestRule
import jp.welvovan.karte.R
import jp.welvovan.karte.Screens
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.presentation.ui.home.HomeActivity
import jp.welvovan.karte.presentation.ui.home.PeripheralScreens
import jp.welvovan.karte.ui.fragment.PeripheralItem
import omronBLE.BleService_
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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

/** A reading of a stand-in HEM-9200T goes to Home as "map", is confirmed there and sent. */
@RunWith(RobolectricTestRunner::class)
class OmronBluetoothTest {
    @get:Rule
    val appTestRule = AppTestRule()

    @Test
    fun aReadingOfTheMonitorIsConfirmedOnHomeAndSent() {
        val app = RuntimeEnvironment.getApplication()
        val server = StubServer.start(443)
        server.addUser("hanako@example.com", "Passw0rd", true)
        server.addPatient("hanako@example.com", 158.0, 50.5, "山田", "花子", "1980-01-02", 2)
        DatabaseHelper.getInstance(app).saveAccount(1, 158f, 50.5f, server.login("hanako@example.com"), 3600, "r",
            "hanako@example.com", "山田", "花子", "1980-01-02", 2, null, null, true, true)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        // One reading of 132 systolic, 88 diastolic and pulse 71 at 07:09; GregorianCalendar
        // months count from zero, so Calendar.MAY is used rather than 5.
        val monitor = StandInBleDevice.omronMonitor().bloodPressure(132, 88, 71, GregorianCalendar(2024, Calendar.MAY, 3, 7, 9))
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        // The bonded device is given the monitor's own name, so it presents to the screen as that
        // monitor.
        val remote = adapter.getRemoteDevice("28:FF:B2:00:00:01").also { shadowOf(it).setName(monitor.name) }
        shadowOf(adapter).setBondedDevices(setOf(remote))
        shadowOf(adapter).setEnabled(true)
        val service = Robolectric.setupService(BleService_::class.java)
        // Binding to BleService_ now returns this service's binder, so the screen and the test
        // share one service and the test can reach the gatt it opens.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BleService_::class.java), service.onBind(null))

        val intent = PeripheralScreens.intentFor(app, PeripheralItem.OmronBloodPressureItem)!!
        val screen = Robolectric.buildActivity(BlueToothActivity::class.java, intent).setup().get()
        // Runs the main looper's pending work so the screen connects and service.gatt is set
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val gatt = service.gatt!!
        shadowOf(gatt).addDiscoverableService(monitor.service())
        // The reading goes through the callback the service registered, as if the monitor had sent
        // it; the idle after it lets the screen handle the reading and start Home.
        monitor.sendTo(gatt, shadowOf(gatt).gattCallback)
        shadowOf(Looper.getMainLooper()).idle()

        val home = shadowOf(screen).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val map = (home.getSerializableExtra("map") as ArrayList<HashMap<String, String>>).single()
        // The three values and a yyyy/MM/dd HH:mm:ss timestamp are joined into one string so a
        // single assertion shows them all; for example, hour 7 and minute 9 of the calendar become
        // 07:09:00.
        assertEquals("132/88/71 2024/05/03 07:09:00", "${map["systolicVal"]}/${map["diastolicVal"]}/${map["pulse"]} ${map["timestamp"]}")

        val homeScreen = Robolectric.buildActivity(HomeActivity::class.java, home).setup().get()
        // The confirm dialog is found on Home by its tag; if it isn't there, the cast of null
        // fails.
        val confirm = homeScreen.supportFragmentManager.findFragmentByTag("MeasurementDataConfirmDialogFragment") as DialogFragment
        confirm.requireDialog().findViewById<View>(R.id.button_ok).performClick()
        try {
            // The server is polled until its record for the reading's day contains 132, the
            // systolic value.
            assertTrue(Screens.waitFor { server.day("hanako@example.com", "blood_pressures", "2024-05-03")?.toString()?.contains("132") == true })
        } finally {
            server.stop()
        }
    }
}
