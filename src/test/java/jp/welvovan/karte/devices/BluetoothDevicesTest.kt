package jp.welvovan.karte.devices

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanResult
import android.content.Intent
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
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowToast
import standin.Gt1830Meter
import stubserver.StubServer
import kotlin.concurrent.thread

/** Jobs 27 and 31 over Bluetooth: stand-in meters pair and their readings reach Home and the server. */
@RunWith(RobolectricTestRunner::class)
class BluetoothDevicesTest {
    @get:Rule
    val appTestRule = AppTestRule()

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer

    @Before
    fun logIn() {
        server = StubServer.start(443)
        server.addUser("hanako@example.com", "Passw0rd", true)
        server.addPatient("hanako@example.com", 158.0, 50.5, "山田", "花子", "1980-01-02", 2)
        DatabaseHelper.getInstance(app).saveAccount(1, 158f, 50.5f, server.login("hanako@example.com"), 3600, "r",
            "hanako@example.com", "山田", "花子", "1980-01-02", 2, null, null, true, true)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
    }

    @After
    fun stopServer() = server.stop()

    /** Puts a GT-1830 [meter] in range: a scan finds it and it answers on the app's GATT connection. */
    private fun inRange(meter: Gt1830Meter) {
        val device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:AA")
        shadowOf(device).setName("GT-1830")
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            val service = meter.service()
            shadowOf(gatt).addDiscoverableService(service)
            shadowOf(gatt).allowCharacteristicNotification(service.getCharacteristic(BaseActivity.CHAR_UUID))
            shadowOf(gatt).setGattCallback(meter.attach(shadowOf(gatt).gattCallback))
            shadowOf(gatt).notifyConnection(device.address)
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).addScanResult(ScanResult(device, null, 0, 0))
    }

    @Test
    fun gt1830PairsWithItsKeyAndItsReadingsAreStoredAndSent() {
        inRange(Gt1830Meter("4821", *Array(9) { intArrayOf(it + 1, 101 + it, 2026, 12, 14, 7, it) }))
        val pairing = Robolectric.buildActivity(ArklayPairingActivity::class.java, Intent(app, ArklayPairingActivity::class.java)).setup().get()
        pairing.findViewById<EditText>(R.id.pairingActivity_password).setText("4821")
        pairing.findViewById<View>(R.id.sleepFitbitCooperation).performClick()

        val receive = Robolectric.buildActivity(ArklayDataReceiveActivity::class.java, Screens.nextStarted(pairing)).setup().get()
        receive.findViewById<View>(R.id.piaringActivity_btn_start_button).performClick()
        Robolectric.buildActivity(HomeActivity::class.java, Screens.nextStarted(receive)).setup()

        assertTrue(Screens.waitFor { server.day("hanako@example.com", "blood_sugars", "2026-12-14")?.toString()?.contains("109") == true })
        val dao = AppComponentProvider.from(app).welvovanDatabase.bloodGlucoseDao
        var stored = 0L
        thread { stored = dao.countArklayBloodGlucoses(DatabaseHelper.getInstance(app).userId, "GT-1830", 0) }.join()
        assertEquals(9L, stored)
        assertEquals(-1, app.getSharedPreferences("ArklayDataGT1840", 0).getInt("gt_1840_latest_seq_no", -1))
    }

    @Test
    fun pairingWithoutAKeyAsksForIt() {
        val pairing = Robolectric.buildActivity(ArklayPairingActivity::class.java, Intent(app, ArklayPairingActivity::class.java)).setup().get()
        pairing.findViewById<View>(R.id.sleepFitbitCooperation).performClick()
        assertEquals(app.getString(R.string.arklay_enter_password), ShadowToast.getTextOfLatestToast())
    }
}
