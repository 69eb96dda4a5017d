/*
 * Runs the NFC device screens under Robolectric with NFC reported present and on. Readings are
 * written into FelicaDeviceTag records or a Gt1840Meter tag. The tag goes to the reading activity
 * through the shadow adapter or a new intent, and the intent that activity starts, or its result,
 * is followed on to Home or back to the caller. Uploads are confirmed by polling a fresh
 * StubServer's day records with Screens.waitFor, after logIn has stored one account.
 */
package jp.welvovan.karte.devices

import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.provider.Settings
import android.view.View
import androidx.fragment.app.DialogFragment
import com.draratro.nfc.DeviceRecords
import jp.welvovan.karte.AppTestRule
import jp.welvovan.karte.R
import jp.welvovan.karte.Screens
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.devices.gt1840.Gt1840DataReceiveActivity
import jp.welvovan.karte.devices.renbero.GetNFCDataActivity
import jp.welvovan.karte.devices.renbero.RenberoActivity
import jp.welvovan.karte.devices.renbero.SelectWScaleDeviceActivity
import jp.welvovan.karte.presentation.ui.home.HomeActivity
import jp.welvovan.karte.utils.DateFormatUtils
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
import org.robolectric.shadows.ShadowToast
import standin.FelicaDeviceTag
import standin.Gt1840Meter
import stubserver.StubServer
import java.util.Calendar

/** Jobs 30 and 31 over NFC: readings put on stand-in device tags reach Home and the server. */
@RunWith(RobolectricTestRunner::class)
class NfcDevicesTest {
    @get:Rule
    val appTestRule = AppTestRule()

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer
    /**
     * Lazy, so each row(n) intent is built at the moment of the call; the first test relies on
     * this to see NFC off.
     */
    private val row by lazy { Screens.deviceTab() }

    @Before
    fun logIn() {
        server = StubServer.start(443)
        server.addUser("hanako@example.com", "Passw0rd", true)
        server.addPatient("hanako@example.com", 158.0, 50.5, "山田", "花子", "1980-01-02", 2)
        DatabaseHelper.getInstance(app).saveAccount(1, 158f, 50.5f, server.login("hanako@example.com"), 3600, "r",
            "hanako@example.com", "山田", "花子", "1980-01-02", 2, null, null, true, true)
        // NFC is present and on for every test; only the first test switches the adapter off, and
        // only briefly.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
    }

    @After
    fun stopServer() = server.stop()

    /** Home as RenberoActivity, opened by the [deviceType]th Terumo row, hands over the reading put on a device tag whose IDm starts with [device]. */
    private fun readTerumo(deviceType: Int, device: Byte, reading: IntArray): HomeActivity {
        // row(5 + deviceType) opens RenberoActivity, which then waits for a tag.
        val renbero = Robolectric.buildActivity(RenberoActivity::class.java, row(5 + deviceType)).setup().get()
        // [device] becomes the second ID byte, after 2; DeviceRecords.write encodes the single
        // reading as the tag's records.
        val tag = FelicaDeviceTag.of(byteArrayOf(2, device, 0, 0, 0, 0, 0, 1), DeviceRecords.write(arrayOf(reading)))
        // The shadow adapter hands the tag to what the running activity registered with it.
        shadowOf(NfcAdapter.getDefaultAdapter(app)).dispatchTagDiscovered(tag)
        // Home is built from the intent RenberoActivity started once it read the tag.
        return Robolectric.buildActivity(HomeActivity::class.java, Screens.nextStarted(renbero)).setup().get()
    }

    @Test
    fun terumoBloodPressureIsConfirmedOnHomeAndSentAndGlucoseStepsAndWeightAreSent() {
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false)
        // With NFC off, the row yields the NFC settings action and the "turn NFC on" toast instead
        // of the reader.
        assertEquals(Settings.ACTION_NFC_SETTINGS, row(5).action)
        assertEquals("NFCをONにしてください", ShadowToast.getTextOfLatestToast())
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
        val home = readTerumo(0, 1, intArrayOf(2026, 12, 14, 7, 30, 0, 128, 84, 70, 0))
        val confirm = home.supportFragmentManager.findFragmentByTag("MeasurementDataConfirmDialogFragment") as DialogFragment
        // Back does not close the confirmation; it is still showing afterwards, and only its OK
        // button sends the reading.
        confirm.requireDialog().onBackPressed()
        assertTrue(confirm.requireDialog().isShowing)
        confirm.requireDialog().findViewById<View>(R.id.button_ok).performClick()
        assertTrue(Screens.waitFor { server.day("hanako@example.com", "blood_pressures", "2026-12-14")?.toString()?.contains("128") == true })
        // Device byte 2 with 112 is awaited in blood_sugars; no dialog is touched for it.
        readTerumo(1, 2, intArrayOf(2026, 12, 14, 8, 0, 0, 112, 41, 0, 0))
        assertTrue(Screens.waitFor { server.day("hanako@example.com", "blood_sugars", "2026-12-14")?.toString()?.contains("112") == true })
        // Steps use yesterday by the clock rather than a fixed day. Calendar months count from 0,
        // hence the + 1, and the server day comes from DateFormatUtils.getChoiceDate.
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }
        readTerumo(2, 3, intArrayOf(day[Calendar.YEAR], day[Calendar.MONTH] + 1, day[Calendar.DAY_OF_MONTH], 9, 0, 0, 4321, 150, 0, 0))
        assertTrue(Screens.waitFor { server.day("hanako@example.com", "activities", DateFormatUtils.getChoiceDate(day.time))?.toString()?.contains("4321") == true })
        readTerumo(3, 4, intArrayOf(2026, 12, 14, 7, 0, 0, 6540, 223, 281, 1350))
        // The 6540 in the record arrives as 65.4 in weights.
        assertTrue(Screens.waitFor { server.day("hanako@example.com", "weights", "2026-12-14")?.toString()?.contains("65.4") == true })
        // After these reads, the hrjoint preferences hold latestDate.
        assertTrue(app.getSharedPreferences("hrjoint", 0).contains("latestDate"))
    }

    @Test
    fun bodyCompositionThroughSelectWScaleComesBackAsWeightAndBmi() {
        val select = Robolectric.buildActivity(SelectWScaleDeviceActivity::class.java).setup().get()
        // SelectWScaleDeviceActivity starts the reader for a result as soon as it is set up.
        val toReader = shadowOf(select).nextStartedActivityForResult
        val reader = Robolectric.buildActivity(GetNFCDataActivity::class.java, toReader.intent).setup().get()
        val readings = DeviceRecords.write(arrayOf(intArrayOf(2026, 12, 14, 7, 0, 0, 6540, 223, 281, 1350)))
        // This is the same record as the weight row above, with 6540 and 223 coming back as the
        // strings 65.4 and 22.3.
        shadowOf(NfcAdapter.getDefaultAdapter(app)).dispatchTagDiscovered(FelicaDeviceTag.of(byteArrayOf(2, 4, 0, 0, 0, 0, 0, 1), readings))

        assertTrue(Screens.waitFor { reader.isFinishing })
        val result = shadowOf(reader).resultIntent
        assertEquals("65.4", result.getStringExtra("weight"))
        assertEquals("22.3", result.getStringExtra("BMI"))
        // Handing the reader's result back makes the selector finish too.
        shadowOf(select).receiveResult(toReader.intent, shadowOf(reader).resultCode, result)
        assertTrue(select.isFinishing)
    }

    @Test
    fun gt1840GlucoseReadingsAreStoredAndSent() {
        val reader = Robolectric.buildActivity(Gt1840DataReceiveActivity::class.java, row(10)).setup()
        // Two readings with first fields 7 and 8; 105 and 142 are awaited on the server.
        val meter = Gt1840Meter.of("1840A", intArrayOf(7, 105, 2026, 12, 14, 7, 30), intArrayOf(8, 142, 2026, 12, 14, 12, 10))
        // The tag arrives as a new ACTION_TAG_DISCOVERED intent to the already set-up reader, not
        // through the adapter.
        reader.newIntent(Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, meter))

        Robolectric.buildActivity(HomeActivity::class.java, Screens.nextStarted(reader.get())).setup()

        assertTrue(Screens.waitFor { server.day("hanako@example.com", "blood_sugars", "2026-12-14")?.toString()?.let { "105" in it && "142" in it } == true })
        // The stored sequence becomes 8, the larger of the two readings' first fields.
        assertEquals(8, app.getSharedPreferences("ArklayDataGT1840", 0).getInt("gt_1840_latest_seq_no", -1))
    }
}
