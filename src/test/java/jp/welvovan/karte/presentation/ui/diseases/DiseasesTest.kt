/*
 * Exercises the disease list shown at the end of sign-up, and its register screen, against the
 * stub server. Screens are chained by hand: forResult builds whatever activity the previous one
 * started for a result, runs the test's steps on it, waits for it to finish and delivers its
 * result back. pickHypertension nests that three times through the category levels. Views are
 * found by their shown text with viewWithText and row, which poll while advancing the main looper
 * because lists fill from the server. Records added directly over HTTP let the update and delete
 * tests start with a saved disease.
 */
package jp.welvovan.karte.presentation.ui.diseases

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import jp.welvovan.karte.AppTestRule
import jp.welvovan.karte.R
import jp.welvovan.karte.Screens
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.presentation.ui.diseases.level.DiseasesLevelActivity
import jp.welvovan.karte.presentation.ui.diseases.start.DiseasesRegisterStartActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
import stubserver.StubServer
import java.time.Duration

/** The diseases after the sign-up, added through the category levels with a status and a date, and deleted. */
@RunWith(RobolectricTestRunner::class)
class DiseasesTest {
    @get:Rule
    val appTestRule = AppTestRule()

    private lateinit var server: StubServer
    /**
     * The login token, also used by the tests that add or read records over HTTP directly.
     */
    private lateinit var token: String
    private val app = RuntimeEnvironment.getApplication()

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

    /** The start screen as the profile screen opens it at the end of the sign-up. */
    private fun startScreen(): DiseasesRegisterStartActivity {
        // Only the name extras are given, matching how the profile screen opens it.
        val intent = Intent(app, DiseasesRegisterStartActivity::class.java).putExtra("name_family", "山田").putExtra("name_given", "花子")
        return Robolectric.buildActivity(DiseasesRegisterStartActivity::class.java, intent).setup().get()
    }

    /** The view under [root] that shows [text], waiting for it (lists fill from the server). */
    private fun viewWithText(root: () -> View, text: String): View {
        fun find(v: View): View? = when {
            // Only a shown TextView whose whole text equals [text] matches, so hidden rows and
            // partial matches are skipped; the search is depth first and returns the first hit.
            v is TextView && v.text.toString() == text && v.isShown -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        // the frames that lay lists out again come on the looper's clock
        assertTrue("\"$text\" not shown", Screens.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); find(root()) != null })
        // waitFor only reports success, so the view is found once more in order to return it.
        return find(root())!!
    }

    /** The list row showing [text] on the activity's screen, or in [window] when given. */
    private fun row(activity: Activity, text: String, window: () -> View = { activity.window.decorView }): View {
        var v = viewWithText(window, text)
        // Climbs from the text view to the row, the ancestor whose parent is the RecyclerView, so
        // a click lands on the list item rather than on its text.
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    /** Opens the screen [from] started for a result; [then] runs on it, and its result is handed back to [from]. */
    private fun <T : Activity> forResult(from: Activity, type: Class<T>, then: (T) -> Unit) {
        // Takes the next activity [from] started for a result and checks it is of [type].
        val started = shadowOf(from).nextStartedActivityForResult
        assertEquals(type.name, started.intent.component!!.className)
        // Building from the started intent gives the new screen the extras [from] put there.
        val screen = Robolectric.buildActivity(type, started.intent).setup().get()
        then(screen)
        // The result is read only once the screen is finishing, after it has set its result. With
        // nested calls, the inner result has already been delivered by then, so each level
        // finishes only after its child's choice reaches it.
        assertTrue(Screens.waitFor { screen.isFinishing })
        // by request code: the level screens' intents differ in their extras only, which receiveResult can't tell apart
        shadowOf(from).callOnActivityResult(started.requestCode, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    private fun dialog(activity: FragmentActivity, tag: String) =
        (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireDialog()

    /** The name 本態性高血圧症, picked through the three category levels. */
    private fun pickHypertension(register: DiseasesRegisterActivity) {
        // Tapping the name field opens the top level, and each row click opens the next level. The
        // register button on the last level returns the chosen name through the two levels to the
        // register screen.
        register.findViewById<View>(R.id.diseases_name_view).performClick()
        forResult(register, DiseasesLevelActivity::class.java) { top ->
            row(top, "循環器の病気").performClick()
            forResult(top, DiseasesLevelActivity::class.java) { middle ->
                row(middle, "高血圧").performClick()
                forResult(middle, DiseasesLevelActivity::class.java) { last ->
                    row(last, "本態性高血圧症").performClick()
                    last.findViewById<View>(R.id.register_btn).performClick()
                }
            }
        }
    }

    private fun pickDate(screen: DiseasesRegisterActivity, field: Int, value: Int) {
        // The click shows the picker as a DialogFragment; idling the looper commits it so it can
        // be found by tag.
        screen.findViewById<View>(field).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = dialog(screen, "DiseasesDatePickerDialog")
        // Sets the picker's value directly, for example 2020 for the year field or 3 for the
        // month, and complete writes it back to the screen.
        picker.findViewById<NumberPicker>(R.id.picker).value = value
        picker.findViewById<View>(R.id.complete).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aDiseaseAddedWithAStatusAndADateIsOnTheServerAndInTheList() {
        val start = startScreen()
        // While the list is empty, its message is the way into the register screen.
        viewWithText({ start.window.decorView }, start.getString(R.string.message_diseases_info_empty)).performClick()
        forResult(start, DiseasesRegisterActivity::class.java) { register ->
            pickHypertension(register)
            assertEquals("本態性高血圧症", register.findViewById<TextView>(R.id.disease_name_edit).text.toString())
            register.findViewById<View>(R.id.diseases_status_view).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // The status list is in the SelectDiseasesStatusDialog's own window, so the row is
            // searched for there rather than in the activity's decor view.
            row(register, register.getString(R.string.thh_material_status_present)) {
                dialog(register, "SelectDiseasesStatusDialog").window!!.decorView
            }.performClick()
            pickDate(register, R.id.onset_start_year, 2020)
            pickDate(register, R.id.onset_start_month, 3)
            register.findViewById<View>(R.id.register_btn).performClick()
            // Registering asks for confirmation in an AlertDialog first; the positive button must
            // send the record and finish the screen, which forResult waits for.
            assertTrue(Screens.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }

        // single() also checks that exactly one disease was sent.
        val sent = server.records("hanako@example.com", "diseases").single().asJsonObject
        // The present status must be sent as code 2, the year and month as picked, and 本態性高血圧症 as
        // level-3 code A0101.
        assertEquals(2, sent["disease_status"].asInt)
        assertEquals(2020, sent["disease_start_year"].asInt)
        assertEquals(3, sent["disease_start_month"].asInt)
        assertEquals("A0101", sent["disease_level3_category_code"].asString)
        // Back on the start screen, the new disease's row must show the present status inside that
        // row, not just somewhere on the screen.
        val row = row(start, "本態性高血圧症")
        assertNotNull(viewWithText({ row }, start.getString(R.string.thh_material_status_present)))
    }

    @Test
    fun aSavedDiseaseGivenANewNameIsUpdatedNotAddedAgain() {
        // A disease is saved straight through the API with status 1 and level-3 code B0102, which
        // the start screen lists as 2型糖尿病.
        val body = """{"disease_status":1,"disease_level3_category_code":"B0102"}"""
        OkHttpClient().newCall(Request.Builder().url("https://app.example/api/v2/patient/diseases")
            .header("Authorization", "Bearer $token").post(body.toRequestBody("application/json".toMediaType())).build())
            .execute().use { assertTrue(it.isSuccessful) }
        val start = startScreen()
        // Clicking an existing row opens the register screen for that record, so picking a new
        // name edits it.
        row(start, "2型糖尿病").performClick()
        forResult(start, DiseasesRegisterActivity::class.java) { register ->
            pickHypertension(register)
            register.findViewById<View>(R.id.diseases_status_view).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            row(register, register.getString(R.string.thh_material_status_present)) {
                dialog(register, "SelectDiseasesStatusDialog").window!!.decorView
            }.performClick()
            register.findViewById<View>(R.id.register_btn).performClick()
            assertTrue(Screens.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }

        val onServer = OkHttpClient().newCall(Request.Builder().url("https://app.example/api/v2/patient/diseases")
            .header("Authorization", "Bearer $token").build()).execute().use { JsonParser.parseString(it.body!!.string()).asJsonArray }
        // Still one record after the save, now named 本態性高血圧症, so the save updated the earlier
        // record instead of adding another.
        assertEquals("one record, updated", 1, onServer.size())
        assertEquals("本態性高血圧症", onServer[0].asJsonObject["disease_name"].asString)
    }

    @Test
    fun deletingADiseaseRemovesItFromTheListAndTheServer() {
        val body = """{"disease_status":1,"disease_level3_category_code":"B0102"}"""
        OkHttpClient().newCall(Request.Builder().url("https://app.example/api/v2/patient/diseases")
            .header("Authorization", "Bearer $token").post(body.toRequestBody("application/json".toMediaType())).build())
            .execute().use { assertTrue(it.isSuccessful) }
        val start = startScreen()
        // A long click opens the delete confirmation dialog; the idle commits it before it is
        // looked up by tag.
        row(start, "2型糖尿病").performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        dialog(start, "DiseasesDeleteConfirmDialog").findViewById<View>(R.id.delete).performClick()

        // The empty-list message appearing again shows that the row left the list.
        viewWithText({ start.window.decorView }, start.getString(R.string.message_diseases_info_empty))
        // gone from the server too: a new start screen loads an empty list
        val again = startScreen()
        viewWithText({ again.window.decorView }, again.getString(R.string.message_diseases_info_empty))
    }
}
