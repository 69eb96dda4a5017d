package jp.welvovan.karte.presentation.ui.home.medicine_function

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import jp.welvovan.karte.AppTestRule
import jp.welvovan.karte.R
import jp.welvovan.karte.Screens
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.taking_medicine.TakingMedicineRegisterActivity
import jp.welvovan.karte.presentation.ui.home.medicine_function.top.MedicineTopActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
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
import stubserver.StubServer
import java.time.Duration
import java.time.LocalDate

/** Jobs 16 to 19: the medicine screens, from the intents their callers send, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class MedicineTest {
    @get:Rule
    val appTestRule = AppTestRule()

    private lateinit var server: StubServer
    private lateinit var token: String
    private val app = RuntimeEnvironment.getApplication()
    private val today = LocalDate.now().toString()

    @Before
    fun logIn() {
        server = StubServer.start(443)
        server.addUser("hanako@example.com", "Passw0rd", true)
        server.addPatient("hanako@example.com", 158.0, 50.5, "山田", "花子", "1980-01-02", 2)
        token = server.login("hanako@example.com")
        DatabaseHelper.getInstance(app).saveAccount(1, 158f, 50.5f, token, 3600, "r",
            "hanako@example.com", "山田", "花子", "1980-01-02", 2, null, null, true, true)
    }

    @After
    fun stopServer() = server.stop()

    private fun post(path: String, body: String) =
        OkHttpClient().newCall(Request.Builder().url("https://app.example$path").header("Authorization", "Bearer $token")
            .post(body.toRequestBody("application/json".toMediaType())).build()).execute().use { assertTrue(it.isSuccessful) }

    /** The shown view under [root] with [text], waiting for it. */
    private fun shown(root: () -> View, text: String): View {
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text && v.isShown -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        assertTrue("\"$text\" not shown", Screens.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); find(root()) != null })
        return find(root())!!
    }

    @Test
    fun todaysMedicineIsListedAndCheckingItOffIsOnTheServer() {
        post("/api/v2/patient/takingmedicines/dispensings", """{"dispensing_date":"$today","medicines":[{"name":"ロキソニン錠60mg",
            "dose":"1","dose_unit_name":"錠","medicine_times":[{"type":1,"label":"朝","is_selected":true}]}]}""")
        val top = Robolectric.buildActivity(MedicineTopActivity::class.java, Intent(app, MedicineTopActivity::class.java)).setup().get()
        var row = shown({ top.window.decorView }, "ロキソニン錠60mg")
        assertEquals(top.getString(R.string.medicine_taking_not_yet), ((row.parent as ViewGroup).getChildAt(1) as TextView).text)
        while (row.parent !is androidx.recyclerview.widget.RecyclerView) row = row.parent as View
        row.performClick()

        val started = shadowOf(top).nextStartedActivityForResult
        assertEquals(TakingMedicineRegisterActivity::class.java.name, started.intent.component!!.className)
        val register = Robolectric.buildActivity(TakingMedicineRegisterActivity::class.java, started.intent).setup().get()
        register.findViewById<CheckBox>(R.id.takingStatusView).performClick()
        register.findViewById<View>(R.id.registerButton).performClick()
        assertTrue(Screens.waitFor { register.isFinishing })

        val sent = server.records("hanako@example.com", "taking_medicines").single().asJsonObject
        assertEquals(1, sent["taking_medicine_results"].asJsonArray[0].asJsonObject["status"].asInt)
        shown({ top.window.decorView }, top.getString(R.string.medicine_taking_done))
    }
}
