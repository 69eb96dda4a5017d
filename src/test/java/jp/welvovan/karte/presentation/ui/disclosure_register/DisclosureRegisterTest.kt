/*
 * Tests the information-sharing group code screen against the stub server, with an account saved
 * before each test. submit types a 12-character code into the four three-digit fields and presses
 * send. A code the server knows leads to the terms screen. Only pressing consent with the box
 * checked puts the group on the server and moves on to the primary clinic screen. An unknown code
 * leaves a toast and starts nothing.
 */
package jp.welvovan.karte.presentation.ui.disclosure_register

import android.content.Intent
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import jp.welvovan.karte.AppTestRule
import jp.welvovan.karte.R
import jp.welvovan.karte.Screens
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.presentation.ui.register_primary_clinic.RegisterPrimaryClinicActivity
import jp.welvovan.karte.presentation.ui.terms_service.new_register.NewRegisterTermsOfServiceActivity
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
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/** An information-sharing group code shows the group's terms; agreeing to them joins the group. */
@RunWith(RobolectricTestRunner::class)
class DisclosureRegisterTest {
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

    /** The disclosure screen as DiseasesRegisterStart opens it, with [code] typed three digits a field and sent. */
    private fun submit(code: String): DisclosureRegisterActivity {
        val screen = Robolectric.buildActivity(DisclosureRegisterActivity::class.java,
            Intent(app, DisclosureRegisterActivity::class.java)).setup().get()
        // Field i gets characters i*3 up to i*3+3, so 123456789012 fills 123, 456, 789 and 012; a
        // code shorter than 12 characters makes substring throw.
        listOf(R.id.digit1, R.id.digit2, R.id.digit3, R.id.digit4).forEachIndexed { i, id ->
            screen.findViewById<EditText>(id).setText(code.substring(i * 3, i * 3 + 3))
        }
        screen.findViewById<Button>(R.id.submitButton).performClick()
        return screen
    }

    @Test
    fun aKnownCodeShowsTheGroupsTermsAndAgreeingPutsTheMembershipOnTheServer() {
        val next = Screens.nextStarted(submit("123456789012"))!!
        assertEquals(NewRegisterTermsOfServiceActivity::class.java.name, next.component!!.className)
        val terms = Robolectric.buildActivity(NewRegisterTermsOfServiceActivity::class.java, next).setup().get()
        // The title and the terms page come from the group that the code names on the server.
        assertEquals("サンプル薬局", terms.findViewById<TextView>(R.id.titleText).text.toString())
        assertEquals("https://app.example/terms/", shadowOf(terms.findViewById<WebView>(R.id.wvTerms)).lastLoadedUrl)
        // Opening the terms doesn't join the group; the membership must appear only after consent.
        assertTrue(server.records("hanako@example.com", "groups").isEmpty())

        // The agreement box is ticked first, then consent is pressed.
        terms.findViewById<CheckBox>(R.id.cbAgree).performClick()
        terms.findViewById<Button>(R.id.btnConsent).performClick()
        val clinic = Screens.nextStarted(terms)!!
        assertEquals(RegisterPrimaryClinicActivity::class.java.name, clinic.component!!.className)
        val joined = server.records("hanako@example.com", "groups")
        assertEquals(1, joined.size)
        // Exactly one membership, holding the same 12-character code that was typed.
        assertEquals("123456789012", joined[0].asJsonObject["code"].asString)
    }

    @Test
    fun anUnknownCodeShowsTheErrorAndStays() {
        val screen = submit("111122223333")
        // The server's answer arrives off the main thread, so the test waits for any toast before
        // reading its text.
        assertTrue(Screens.waitFor { ShadowToast.getTextOfLatestToast() != null })
        assertEquals(app.getString(R.string.disclosure_validate_unexisting), ShadowToast.getTextOfLatestToast())
        // null means the screen started nothing after the failed lookup.
        assertNull(shadowOf(screen).nextStartedActivity)
    }
}
