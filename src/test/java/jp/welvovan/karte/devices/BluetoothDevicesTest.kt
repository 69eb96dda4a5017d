/*
 * Drives the Bluetooth device screens under Robolectric against a local StubServer. Each test
 * makes a simulated meter reachable through a shadow Bluetooth device. It then builds the pairing
 * and receiving activities in the order the app starts them, feeds the last started intent to
 * HomeActivity, and polls the server until the readings arrive. A device is made reachable by a
 * scan result, a row stored in the database, or both. A GATT connection interceptor installs the
 * meter's services and sets as GATT callback what the meter's attach returns for the app's own
 * callback. Every test starts from the same logged-in account and stops the server afterwards.
 */
package jp.welvovan.karte.devices

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanResult
import android.content.ComponentName
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import arklaysupport.BaseActivity
import di.AppComponentProvider
import jp.welvovan.karte.AppTestRule
import jp.welvovan.karte.R
import jp.welvovan.karte.Screens
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.devices.arklay.ArklayDataReceiveActivity
import jp.welvovan.karte.devices.arklay.ArklayPairingActivity
import jp.welvovan.karte.devices.elecom.ElecomActivity
import jp.welvovan.karte.devices.sanwa.SanwaDataReceiveActivity
import jp.welvovan.karte.devices.sanwa.SanwaPairingActivity
import jp.welvovan.karte.infra.db.entity.LinkedDeviceEntity
import jp.welvovan.karte.presentation.ui.devices.gt7510.Gt7510Activity
import jp.welvovan.karte.presentation.ui.devices.gt7510.ble.BluetoothLeService
import jp.welvovan.karte.presentation.ui.devices.gt7510.ble.ComDef
import jp.welvovan.karte.presentation.ui.home.HomeActivity
import jp.welvovan.karte.ui.fragment.PeripheralItem
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowToast
import standin.ElecomMonitor
import standin.Gt1830Meter
import standin.Gt7510Meter
import stubserver.StubServer
import kotlin.concurrent.thread

/** Jobs 27 and 31 over Bluetooth: stand-in meters pair and their readings reach Home and the server. */
@RunWith(RobolectricTestRunner::class)
class BluetoothDevicesTest {
    @get:Rule
    val appTestRule = AppTestRule()

    /**
     * The Robolectric application; preferences, permissions and the database helper are all
     * reached through it.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Started anew in logIn and stopped in stopServer, so no server records carry over from one
     * test to the next.
     */
    private lateinit var server: StubServer
    /**
     * Every BluetoothLeService made by serviceStarts, in start order; services.last() is the one
     * the current session binds to and the one checked at the end.
     */
    private val services = ArrayList<BluetoothLeService>()
    /**
     * Lazy, so Screens.deviceTab first runs inside a test after logIn; row(n) yields the Intent
     * used to build a device screen.
     */
    private val row by lazy { Screens.deviceTab() }

    @Before
    fun logIn() {
        // The server must be up before saveAccount, since the token stored there is the one
        // server.login issues.
        server = StubServer.start(443)
        server.addUser("hanako@example.com", "Passw0rd", true)
        server.addPatient("hanako@example.com", 158.0, 50.5, "山田", "花子", "1980-01-02", 2)
        DatabaseHelper.getInstance(app).saveAccount(1, 158f, 50.5f, server.login("hanako@example.com"), 3600, "r",
            "hanako@example.com", "山田", "花子", "1980-01-02", 2, null, null, true, true)
        // Both permissions are granted and the adapter is on before any activity is built, for
        // every test in the class.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
    }

    @After
    fun stopServer() = server.stop()

    /** Puts a GT-1830 (or Sanwa Neo α, by [name]) [meter] in range: a scan finds it and it answers on the app's GATT connection. */
    private fun inRange(meter: Gt1830Meter, name: String = "GT-1830") {
        // The same address serves both meter kinds tested through inRange; only the name set next
        // differs.
        val device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:AA")
        shadowOf(device).setName(name)
        // Runs when the app connects GATT to this device. The connection is reported inside the
        // interceptor itself, so the app hears of it before its connect call returns.
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            val service = meter.service()
            shadowOf(gatt).addDiscoverableService(service)
            // Only the characteristic at BaseActivity.CHAR_UUID may notify; the meter's other
            // characteristics are left as they are.
            shadowOf(gatt).allowCharacteristicNotification(service.getCharacteristic(BaseActivity.CHAR_UUID))
            shadowOf(gatt).setGattCallback(meter.attach(shadowOf(gatt).gattCallback))
            shadowOf(gatt).notifyConnection(device.address)
        }
        // Adding a scan result is what lets the pairing screen's scan find this device.
        shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).addScanResult(ScanResult(device, null, 0, 0))
    }

    @Test
    fun gt1830PairsWithItsKeyAndItsReadingsAreStoredAndSent() {
        // Nine readings are made, with it running 0..8: the second field runs 101..109, so the
        // last one carries 109, the value polled on the server below.
        inRange(Gt1830Meter("4821", *Array(9) { intArrayOf(it + 1, 101 + it, 2026, 12, 14, 7, it) }))
        val pairing = Robolectric.buildActivity(ArklayPairingActivity::class.java, row(9)).setup().get()
        // The key typed must match the meter's; without one, the same button shows the
        // enter-password toast (see pairingWithoutAKeyAsksForIt).
        pairing.findViewById<EditText>(R.id.pairingActivity_password).setText("4821")
        pairing.findViewById<View>(R.id.sleepFitbitCooperation).performClick()

        // Each screen is built from the intent the previous one started, so the chain follows the
        // app's own navigation.
        val receive = Robolectric.buildActivity(ArklayDataReceiveActivity::class.java, Screens.nextStarted(pairing)).setup().get()
        receive.findViewById<View>(R.id.piaringActivity_btn_start_button).performClick()
        Robolectric.buildActivity(HomeActivity::class.java, Screens.nextStarted(receive)).setup()

        // Polls until the day's blood_sugars record holds 109, the ninth reading's value.
        assertTrue(Screens.waitFor { server.day("hanako@example.com", "blood_sugars", "2026-12-14")?.toString()?.contains("109") == true })
        val dao = AppComponentProvider.from(app).welvovanDatabase.bloodGlucoseDao
        var stored = 0L
        // The count runs on its own thread, and join guarantees stored holds the result before the
        // assertion reads it.
        thread { stored = dao.countArklayBloodGlucoses(DatabaseHelper.getInstance(app).userId, "GT-1830", 0) }.join()
        // All nine readings are stored under the GT-1830 name for this user.
        assertEquals(9L, stored)
        // The preference holding the GT-1840 sequence stays at its -1 default, so this GT-1830
        // session leaves the NFC meter's counter untouched.
        assertEquals(-1, app.getSharedPreferences("ArklayDataGT1840", 0).getInt("gt_1840_latest_seq_no", -1))
    }

    @Test
    fun sanwaNeoAlphaPairsAndItsReadingsAreSent() {
        // The same meter class answers under the name passed here, with key 1357 and a single
        // reading of 117.
        inRange(Gt1830Meter("1357", intArrayOf(1, 117, 2026, 12, 14, 8, 15)), "GlutestNeoAlpha")
        val pairing = Robolectric.buildActivity(SanwaPairingActivity::class.java, row(12)).setup().get()
        pairing.findViewById<EditText>(R.id.text_pin_code).setText("1357")
        pairing.findViewById<View>(R.id.button_next).performClick()

        val receive = Robolectric.buildActivity(SanwaDataReceiveActivity::class.java, Screens.nextStarted(pairing)).setup().get()
        // The id button_next advances both Sanwa screens.
        receive.findViewById<View>(R.id.button_next).performClick()
        Robolectric.buildActivity(HomeActivity::class.java, Screens.nextStarted(receive)).setup()
        assertTrue(Screens.waitFor { server.day("hanako@example.com", "blood_sugars", "2026-12-14")?.toString()?.contains("117") == true })
    }

    @Test
    fun gt7510SendsItsReadingsThroughBluetoothLeServiceAndASecondSessionWithNothingNewEnds() {
        val mac = "00:11:22:33:75:10"
        val dao = AppComponentProvider.from(app).welvovanDatabase
        // The GT-7510 is stored as linked at this address before any screen opens; no scan result
        // is added for it.
        runBlocking { dao.linkedDeviceDao.insertLinkedDevice(LinkedDeviceEntity(1, "7510B", mac, 1, 0, 0, 0)) }
        // Two readings whose first fields are 1 and 2; the second carries 151, which is awaited on
        // the server, and lastSeqNo is later expected to reach 2.
        val meter = Gt7510Meter("7510B", "A123456", intArrayOf(1, 98, 2026, 12, 14, 7, 5, 1), intArrayOf(2, 151, 2026, 12, 14, 9, 40, 2))
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            meter.services().forEach { service ->
                shadowOf(gatt).addDiscoverableService(service)
                // Unlike inRange, every characteristic of every service may notify.
                service.characteristics.forEach { shadowOf(gatt).allowCharacteristicNotification(it) }
            }
            shadowOf(gatt).setGattCallback(meter.attach(shadowOf(gatt).gattCallback))
            // Posting defers the connection report until the main looper runs, after the
            // interceptor and the connect call have returned.
            Handler(Looper.getMainLooper()).post { shadowOf(gatt).notifyConnection(mac) }
        }
        // each session's screen starts the service afresh (held by the test: its handler holds it weakly)
        fun serviceStarts() = services.add(Robolectric.buildService(BluetoothLeService::class.java).create().startCommand(0, 1).get())
            .also { shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BluetoothLeService::class.java), services.last().onBind(null)) }
        // serviceStarts creates and starts a fresh service and records it. Robolectric then
        // returns that instance's binder for any bindService to the component, so the screen binds
        // to services.last().
        serviceStarts()

        // Connecting, reading and uploading all run from setup alone; no click is needed until
        // registration.
        val screen = Robolectric.buildActivity(Gt7510Activity::class.java, row(11)).setup().get()

        // Waits with the larger bound 30_000, since the whole meter exchange and the upload must
        // finish first.
        assertTrue(Screens.waitFor(30_000) { server.day("hanako@example.com", "blood_sugars", "2026-12-14")?.toString()?.contains("151") == true })
        assertTrue(Screens.waitFor { screen.binding.registrationBtn.isShown })
        // resultCount shows both readings.
        assertEquals("2", screen.binding.resultCount.text)
        screen.binding.registrationBtn.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Registering stores the highest sequence received, 2, on the linked device row; the write
        // is polled because it may land after the click returns.
        assertTrue(Screens.waitFor { runBlocking { dao.linkedDeviceDao.getLinkedDevice(1, "7510B") }?.lastSeqNo == 2 })

        // The second session uses a new service and screen against the same meter, whose newest
        // reading now equals the stored sequence.
        serviceStarts()
        val again = Robolectric.buildActivity(Gt7510Activity::class.java, row(11)).setup().get()
        // The session has ended once the screen is ready and no longer bound.
        assertTrue(Screens.waitFor(30_000) { again.isScreenReady && !again.isBound })
        // the app answered the meter's information with A1 and read no memory; the meter then ended the link
        assertEquals(ComDef.METER_STATUS.ESTABLISHMENT_PHASE, ComDef.meterStatus)
        assertNull(services.last().bluetoothGatt)
    }

    @Test
    fun pairingWithoutAKeyAsksForIt() {
        val pairing = Robolectric.buildActivity(ArklayPairingActivity::class.java, row(9)).setup().get()
        pairing.findViewById<View>(R.id.sleepFitbitCooperation).performClick()
        // No meter is in range here; only the toast asking for the key is checked.
        assertEquals(app.getString(R.string.arklay_enter_password), ShadowToast.getTextOfLatestToast())
    }

    /** An Elecom monitor with two readings in range, and the request that the device tile of home makes for it. */
    private fun elecomInRange(): Pair<HomeActivity, Intent> {
        // Two readings, 131/85/64 and 124/80/71, fall on one day; the upload test later looks for
        // 131 and 124 in that day's blood_pressures.
        val monitor = ElecomMonitor().reading("2026-12-13 07:05:00", 131, 85, 64).reading("2026-12-13 21:40:00", 124, 80, 71)
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:EE")
        // ElecomMonitor.NAME is also the key later checked in the elecom preferences once pairing
        // is done.
        shadowOf(device).setName(ElecomMonitor.NAME)
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            shadowOf(gatt).addDiscoverableService(monitor.service())
            shadowOf(gatt).setGattCallback(monitor.attach(shadowOf(gatt).gattCallback))
            Handler(Looper.getMainLooper()).post { shadowOf(gatt).notifyConnection(device.address) }
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).addScanResult(ScanResult(device, null, 0, 0))
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).setup().get()
        // Selecting the tile makes Home start ElecomActivity for a result; the request is returned
        // so the result can be handed back with receiveResult.
        home.onPeripheralSelected(PeripheralItem.EcomBloodPressureItem)
        return home to shadowOf(home).nextStartedActivityForResult.intent
    }

    @Test
    fun elecomMonitorPairsAndItsTwoReadingsReachHomeAndTheServer() {
        val (home, request) = elecomInRange()
        val elecom = Robolectric.buildActivity(ElecomActivity::class.java, request).setup().get()
        assertTrue(Screens.waitFor { elecom.supportFragmentManager.fragments.any { it is DialogFragment } })
        // single() also asserts that only one dialog fragment exists; its list rows are the
        // monitor's users.
        val users = elecom.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single().dialog as AlertDialog
        // Tapping row 0 picks the first user, after which the screen finishes and the monitor's
        // name is saved.
        users.listView.performItemClick(null, 0, 0)
        assertTrue(Screens.waitFor { elecom.isFinishing })
        assertTrue(app.getSharedPreferences("elecom", 0).contains(ElecomMonitor.NAME))

        // Robolectric does not pass results between these separately built activities, so the
        // Elecom result is delivered to Home here.
        shadowOf(home).receiveResult(request, shadowOf(elecom).resultCode, shadowOf(elecom).resultIntent)
        assertTrue(Screens.waitFor { home.supportFragmentManager.findFragmentByTag("MeasurementDataConfirmDialogFragment") != null })
        val confirm = home.supportFragmentManager.findFragmentByTag("MeasurementDataConfirmDialogFragment") as DialogFragment
        // The confirmation's OK button is what sends the readings.
        confirm.requireDialog().findViewById<View>(R.id.button_ok).performClick()
        assertTrue(Screens.waitFor { server.day("hanako@example.com", "blood_pressures", "2026-12-13")?.toString()?.let { "131" in it && "124" in it } == true })
    }

    @Test
    fun elecomDialogsOpenWhenTheScreenTurnsGoAndPairingStartsAgain() {
        val crashes = ArrayList<Throwable>()
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        // Exceptions reaching this thread's uncaught handler are collected instead of ending the
        // test, so a crash during recreation is caught by the check at the end.
        thread.setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            val (_, request) = elecomInRange()
            val elecom = Robolectric.buildActivity(ElecomActivity::class.java, request).setup()
            fun dialogs() = elecom.get().supportFragmentManager.fragments.filterIsInstance<DialogFragment>()
            assertTrue(Screens.waitFor { dialogs().isNotEmpty() })
            // forget_device adds a second dialog on top of the user list.
            elecom.get().findViewById<View>(R.id.forget_device).performClick()
            assertEquals(2, dialogs().size) // the users and the forget confirmation
            // recreate destroys and rebuilds the activity, and its dialog fragments with it.
            elecom.recreate() // the screen turns
            // Afterwards exactly one dialog, holding a non-empty list, must appear: the forget
            // confirmation is not kept, and the user list comes from pairing run again.
            assertTrue(Screens.waitFor { ((dialogs().singleOrNull()?.dialog as? AlertDialog)?.listView?.count ?: 0) > 0 })
            (dialogs().single().dialog as AlertDialog).listView.performItemClick(null, 0, 0)
            assertTrue(Screens.waitFor { elecom.get().isFinishing })
            assertTrue(app.getSharedPreferences("elecom", 0).contains(ElecomMonitor.NAME))
        } finally {
            // The old handler is restored even if an assertion fails, before crashes is checked.
            thread.uncaughtExceptionHandler = handler
        }
        assertEquals(emptyList<Throwable>(), crashes)
    }
}
