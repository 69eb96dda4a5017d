package jp.welvovan.karte.devices.omron_connect

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import jp.welvovan.karte.AppTestRule
import jp.welvovan.karte.R
import jp.welvovan.karte.Screens
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.presentation.ui.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.OmronConnectProvider
import stubserver.StubServer
import java.util.Locale

/** Readings that OMRON connect holds come back through mykarte://transfer, are confirmed on Home and sent. */
@RunWith(RobolectricTestRunner::class)
class OmronConnectTest {
    @get:Rule
    val appTestRule = AppTestRule()

    @Test
    fun readingsOfARegisteredDeviceComeBackThroughTransferAndAreSent() {
        val server = signedInWithOmronConnect()
        // Records are stamped an hour before now. The server day is later taken from the returned
        // timestamp rather than computed, so the check matches whatever day that hour falls on.
        val at = System.currentTimeMillis() - 3_600_000
        // Each pair is an index and a value for the blood-pressure device. Indices 1, 2 and 3
        // carry 128, 84 and 66, which come back as systolic, diastolic and pulse.
        listOf(1 to 128, 2 to 84, 3 to 66, 6 to 0).forEach { (index, value) -> OmronConnectProvider.add("HEM-7281T", index, at, value, 0) }
        // OMRON connect registered the device and returned to the open screen, which keeps it and takes its readings
        val registering = Robolectric.buildActivity(OmronConnectActivity::class.java).setup()
        val rows = registering.get().findViewById<ListView>(R.id.deviceListView)
        // Row 4 of the device list starts the flow. getView with a null convertView builds a fresh
        // row view, which is then clicked.
        rows.adapter.getView(4, null, rows).performClick()
        assertTrue(shadowOf(registering.get()).nextStartedActivity.data!!.toString().startsWith("omronconnect://startup?"))
        // A successful startup answer makes the screen go on to the registration request.
        registering.pause().newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("mykarte://startup?result=0"))).resume()
        assertTrue(shadowOf(registering.get()).nextStartedActivity.data!!.toString().startsWith("omronconnect://deviceregist?"))
        registering.pause().resume() // back on the screen before OMRON connect answers: no second launch
        assertNull(shadowOf(registering.get()).nextStartedActivity)
        // A successful deviceregist answer with serial S1 ends this screen. The next screen's
        // transfer URL shows the serial was kept.
        registering.pause().newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("mykarte://deviceregist?result=0&serialId=S1&userId=1&deviceType=HEM-7281T"))).resume()
        assertTrue(registering.get().isFinishing)

        // A fresh screen: clicking the same row now asks for a transfer of S1 instead of starting
        // registration again.
        val controller = Robolectric.buildActivity(OmronConnectActivity::class.java).setup()
        val screen = controller.get()
        val list = screen.findViewById<ListView>(R.id.deviceListView)
        list.adapter.getView(4, null, list).performClick()
        val out = shadowOf(screen).nextStartedActivity.data!!.toString()
        // The full URL is passed as the message, so a mismatch shows what was actually sent.
        assertTrue(out, out.startsWith("omronconnect://transfer?appName=SampleHealthApp&returnUrl=mykarte://transfer&serialId=S1"))

        // The transfer answer carries no query. The readings Home receives come from the provider
        // records added at the start.
        controller.pause().newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("mykarte://transfer"))).resume()
        val home = shadowOf(screen).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertEquals("HEM-7281T", home.getStringExtra("omron_device_name"))
        @Suppress("UNCHECKED_CAST")
        val readings = home.getSerializableExtra("omc_blood_pressure_map") as ArrayList<HashMap<String, String>>
        // single() requires exactly one reading to come out of the four records added.
        assertEquals(listOf("128", "84", "66"), readings.map { listOf(it["systolicVal"], it["diastolicVal"], it["pulse"]) }.single())

        val homeScreen = Robolectric.buildActivity(HomeActivity::class.java, home).setup().get()
        val confirm = homeScreen.supportFragmentManager.findFragmentByTag("OmcBloodPressureSingleRecordConfirmDialog") as DialogFragment
        confirm.requireDialog().findViewById<View>(R.id.okButton).performClick()
        // The first ten characters of the timestamp, with slashes turned into dashes, give the
        // server day; for example 2024/05/03 becomes 2024-05-03.
        val day = readings.single()["timestamp"]!!.substring(0, 10).replace('/', '-')
        try {
            assertTrue(Screens.waitFor { server.day("hanako@example.com", "blood_pressures", day)?.toString()?.contains("128") == true })
            // After the upload, the last-sync preferences must hold an entry keyed by the device
            // name.
            assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("omron_connect_last_sync", 0).contains("HEM-7281T"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun aScaleWeightIsSentUnderACommaDecimalLocale() {
        val server = signedInWithOmronConnect()
        val at = System.currentTimeMillis() - 3_600_000
        // Scale records are added with -2 as the last argument. The test expects 6240 to reach the
        // server as 62.4.
        listOf(257 to 6240, 259 to 2150, 262 to 2210).forEach { (index, value) -> OmronConnectProvider.add("HBF-255T", index, at, value, -2) }
        val locale = Locale.getDefault()
        // Under the German default locale the decimal separator is a comma. Any formatting that
        // follows the default locale would give 62,4, and the contains check for 62.4 would fail.
        Locale.setDefault(Locale.GERMANY)
        try {
            // OMRON connect registered the scale and returned: its weight goes to Home, is confirmed and sent
            val registering = Robolectric.buildActivity(OmronConnectActivity::class.java).setup()
            // No startup or transfer round trip is needed here: a successful registration answer
            // alone leads on to Home with the scale's weight.
            registering.pause().newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("mykarte://deviceregist?result=0&serialId=S2&userId=1&deviceType=HBF-255T"))).resume()
            val home = shadowOf(registering.get()).nextStartedActivity
            val homeScreen = Robolectric.buildActivity(HomeActivity::class.java, home).setup().get()
            val confirm = homeScreen.supportFragmentManager.findFragmentByTag("OmcWeightSingleRecordConfirmDialog") as DialogFragment
            confirm.requireDialog().findViewById<View>(R.id.okButton).performClick()
            @Suppress("UNCHECKED_CAST")
            val day = (home.getSerializableExtra("omc_weight_map") as ArrayList<HashMap<String, String>>).single()["timestamp"]!!.substring(0, 10).replace('/', '-')
            assertTrue(Screens.waitFor { server.day("hanako@example.com", "weights", day)?.toString()?.contains("62.4") == true })
        } finally {
            // Restored in finally, so later tests run under the previous default locale even when
            // an assertion above failed.
            Locale.setDefault(locale)
            server.stop()
        }
    }

    /** A signed-in user on the stub server, with OMRON connect installed and holding no readings yet. */
    private fun signedInWithOmronConnect(): StubServer {
        val app = RuntimeEnvironment.getApplication()
        val server = StubServer.start(443)
        server.addUser("hanako@example.com", "Passw0rd", true)
        server.addPatient("hanako@example.com", 158.0, 50.5, "山田", "花子", "1980-01-02", 2)
        DatabaseHelper.getInstance(app).saveAccount(1, 158f, 50.5f, server.login("hanako@example.com"), 3600, "r",
            "hanako@example.com", "山田", "花子", "1980-01-02", 2, null, null, true, true)
        // Makes the package manager report the companion app's package as installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "jp.co.omron.healthcare.omron_connect" })
        // The provider is registered under its authority and then emptied. Its records are added
        // through the class itself rather than a provider instance, so each test starts from none.
        Robolectric.setupContentProvider(OmronConnectProvider::class.java, OmronConnectProvider.AUTHORITY)
        OmronConnectProvider.clear()
        return server
    }
}
