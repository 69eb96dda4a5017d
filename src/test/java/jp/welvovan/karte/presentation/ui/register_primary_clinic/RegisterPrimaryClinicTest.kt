/*
 * Drives primary-clinic registration under Robolectric against a stub server on port 443, with a
 * login saved into the local account. Each screen is built from the intent the previous one
 * started. For screens started for a result, the result is handed back by hand through
 * returnResult, in the way the system delivers it. The first test picks a prefecture, a city and a
 * subject, taps the one clinic listed and agrees to the terms. It then checks the family_doctors
 * record on the server and that the done dialog leads home. The second test checks that skipping
 * starts home with a cleared task and finishes the screen.
 */
package jp.welvovan.karte.presentation.ui.register_primary_clinic

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import jp.welvovan.karte.AppTestRule
import jp.welvovan.karte.R
import jp.welvovan.karte.Screens
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.presentation.ui.home.HomeActivity
import jp.welvovan.karte.presentation.ui.terms_service.new_register.NewRegisterTermsOfServiceActivity
import jp.welvovan.karte.ui.activity.ConfirmRegisterClinicActivity
import jp.welvovan.karte.ui.activity.SelectCityActivity
import jp.welvovan.karte.ui.activity.SelectClinicActivity
import jp.welvovan.karte.ui.activity.SelectPrefectureActivity
import jp.welvovan.karte.ui.activity.SelectSubjectsActivity
import jp.welvovan.karte.ui.fragment.dialog.AlertDialogFragment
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

/** The family doctor chosen by prefecture, city and subject (a dental clinic) is registered; skipping goes home. */
@RunWith(RobolectricTestRunner::class)
class RegisterPrimaryClinicTest {
    @get:Rule
    val appTestRule = AppTestRule()

    private lateinit var server: StubServer
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun logIn() {
        server = StubServer.start(443)
        server.addUser("hanako@example.com", "Passw0rd", true)
        server.addPatient("hanako@example.com", 158.0, 50.5, "山田", "花子", "1980-01-02", 2)
        DatabaseHelper.getInstance(app).saveAccount(1, 158f, 50.5f, server.login("hanako@example.com"), 3600, "r",
            "hanako@example.com", "山田", "花子", "1980-01-02", 2, null, null, true, true)
    }

    @After
    fun stopServer() = server.stop()

    /** The primary-clinic screen as the terms and disclosure screens open it. */
    private fun primaryClinic() = Robolectric.buildActivity(RegisterPrimaryClinicActivity::class.java,
        Intent(app, RegisterPrimaryClinicActivity::class.java)).setup().get()

    private fun <T : Activity> open(type: Class<T>, intent: Intent?): T {
        assertEquals(type.name, intent!!.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Taps the row of [list] that reads [text], once the server's rows are in. */
    private fun tapRow(list: ListView, text: String) {
        // Waits until some adapter item equals text, since the list fills from the server; the
        // first matching index is then tapped.
        assertTrue(Screens.waitFor { (0 until list.adapter.count).any { list.adapter.getItem(it) == text } })
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == text }
        // With no view given, the same index is passed as both position and id, which is enough
        // for an item-click listener that reads either.
        list.performItemClick(null, position, position.toLong())
    }

    /** Hands the result [child] finished with back to [parent], as the system does. */
    private fun returnResult(parent: Activity, child: Activity, request: Intent) {
        // The child must already have called finish; its resultCode and resultIntent are then
        // delivered to the parent against the intent it was started with.
        assertTrue(child.isFinishing)
        shadowOf(parent).receiveResult(request, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    @Test
    fun aClinicChosenByPrefectureCityAndSubjectBecomesTheFamilyDoctorOnTheServer() {
        val top = primaryClinic()
        // btnRegister starts the prefecture screen with a plain start, while the screens after it
        // are started for a result.
        top.findViewById<Button>(R.id.btnRegister).performClick()
        val prefecture = open(SelectPrefectureActivity::class.java, shadowOf(top).nextStartedActivity)
        tapRow(prefecture.findViewById(R.id.listView), "大阪府")
        // Picking a prefecture starts the city screen for a result; the prefecture screen's own
        // result is never delivered in this test.
        val city = open(SelectCityActivity::class.java, shadowOf(prefecture).nextStartedActivityForResult.intent)
        tapRow(city.findViewById(R.id.lvCity), "大阪市")
        val clinic = open(SelectClinicActivity::class.java, shadowOf(city).nextStartedActivityForResult.intent)

        // The subjects screen's result goes back to the clinic screen, whose list and condition
        // line then include the chosen subject.
        clinic.findViewById<View>(R.id.buttonSubjects).performClick()
        val subjectsIntent = shadowOf(clinic).nextStartedActivityForResult.intent
        val subjects = open(SelectSubjectsActivity::class.java, subjectsIntent)
        tapRow(subjects.findViewById(R.id.select_subject_list), "歯科")
        returnResult(clinic, subjects, subjectsIntent)

        val clinics = clinic.findViewById<RecyclerView>(R.id.recycler_view)
        // After the subject is returned, the clinic list must settle to exactly one row that is
        // laid out at position 0.
        assertTrue(Screens.waitFor { clinics.adapter!!.itemCount == 1 && clinics.findViewHolderForAdapterPosition(0) != null })
        // The condition line joins prefecture, city and subject with ">".
        assertEquals("大阪府>大阪市>歯科", clinic.findViewById<TextView>(R.id.facility_info_view).text.toString())
        clinics.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Tapping the clinic row starts the confirm screen with a plain start.
        val confirm = open(ConfirmRegisterClinicActivity::class.java, shadowOf(clinic).nextStartedActivity)
        assertEquals("試験歯科", confirm.findViewById<TextView>(R.id.clinic_text).text.toString())

        confirm.findViewById<View>(R.id.confirmBtn).performClick()
        val termsIntent = shadowOf(confirm).nextStartedActivityForResult.intent
        val terms = open(NewRegisterTermsOfServiceActivity::class.java, termsIntent)
        // The box is ticked before consent is pressed, and the wait below requires the terms
        // screen to finish.
        terms.findViewById<CheckBox>(R.id.cbAgree).performClick()
        terms.findViewById<Button>(R.id.btnConsent).performClick()
        assertTrue(Screens.waitFor { terms.isFinishing })
        returnResult(confirm, terms, termsIntent)

        // Both the server record and the done dialog must exist before the record is read.
        assertTrue(Screens.waitFor { server.records("hanako@example.com", "family_doctors").isNotEmpty() && doneDialog(confirm) != null })
        val doctor = server.records("hanako@example.com", "family_doctors")[0].asJsonObject
        // The record carries the chosen clinic's facility code and the prefecture and city codes
        // of the rows tapped above.
        assertEquals("W0000004", doctor["welvovan_facility_code"].asString)
        assertEquals("27", doctor["area_prefecture_code"].asString)
        assertEquals("27100", doctor["area_city_code"].asString)
        doneDialog(confirm)!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The dialog's positive button starts home, and open checks that the intent targets
        // HomeActivity.
        open(HomeActivity::class.java, Screens.nextStarted(confirm))
    }

    /** The "registered" dialog ConfirmRegisterClinicActivity shows once the server has taken the clinic. */
    private fun doneDialog(screen: AppCompatActivity): AlertDialog? {
        // Finds the dialog fragment by its class's simple name used as a tag; this returns null
        // until the fragment is added, and the dialog is null until the fragment creates it.
        val fragment = screen.supportFragmentManager.findFragmentByTag(AlertDialogFragment::class.java.simpleName)
            as AlertDialogFragment? ?: return null
        return fragment.dialog as AlertDialog?
    }

    @Test
    fun skippingGoesHomeInANewTask() {
        val top = primaryClinic()
        top.findViewById<Button>(R.id.btnNotRegister).performClick()
        val home = shadowOf(top).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        // The flags are compared as a whole int, so any extra flag beyond new task and clear task
        // fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, home.flags)
        assertTrue(top.isFinishing)
    }
}
