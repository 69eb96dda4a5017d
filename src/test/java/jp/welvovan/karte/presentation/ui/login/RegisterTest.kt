/*
 * Walks through sign-up against a fresh StubServer. NewRegisterActivity leads to the account form,
 * and submitting the form starts the PIN screen. The server issues the PIN; once accepted, it
 * opens the profile screen, and registering there starts the diseases screen. Each helper takes
 * the intent the previous screen started, so a test can stop at any stage or change one input.
 * Unlike the device tests, no account is added beforehand, so sign-up itself must create the user.
 */
package jp.welvovan.karte.presentation.ui.login

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import java.util.Locale
import jp.welvovan.karte.AppTestRule
import jp.welvovan.karte.R
import jp.welvovan.karte.Screens
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.presentation.ui.diseases.start.DiseasesRegisterStartActivity
import jp.welvovan.karte.presentation.ui.login.login_top.LoginTopActivity
import jp.welvovan.karte.presentation.ui.login.new_account_register.NewAccountRegisterActivity
import jp.welvovan.karte.presentation.ui.login.new_register.NewRegisterActivity
import jp.welvovan.karte.presentation.ui.login.new_user_info_register.NewUserInfoRegisterActivity
import jp.welvovan.karte.presentation.ui.login.pass_code_input.PassCodeInputActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import stubserver.StubServer

/** A new account by e-mail, its confirmation code and its profile. */
@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    @get:Rule
    val appTestRule = AppTestRule()

    private lateinit var server: StubServer
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so DatabaseHelper.getInstance is called on every use.
     */
    private val db get() = DatabaseHelper.getInstance(app)

    @Before
    fun startServer() {
        server = StubServer.start(443)
    }

    @After
    fun stopServer() = server.stop()

    /** From the new-registration screen as the log-in top opens it, to the PIN screen's intent. */
    private fun signUp(email: String, password: String): Intent {
        val start = Robolectric.buildActivity(NewRegisterActivity::class.java, Intent(app, NewRegisterActivity::class.java)).setup().get()
        // The first button starts the account form as a plain activity, taken with
        // nextStartedActivity.
        start.findViewById<Button>(R.id.btn_new_register_welvovan).performClick()
        val account = Robolectric.buildActivity(NewAccountRegisterActivity::class.java, shadowOf(start).nextStartedActivity).setup().get()
        account.findViewById<EditText>(R.id.user_name_input).setText(email)
        account.findViewById<EditText>(R.id.password_input).setText(password)
        account.findViewById<Button>(R.id.btn_temporary_register).performClick()
        // Submitting the e-mail and password must lead to the PIN screen, whose intent is returned
        // for enterPin.
        val pin = Screens.nextStarted(account)!!
        assertEquals(PassCodeInputActivity::class.java.name, pin.component!!.className)
        return pin
    }

    /** [recreate]: the screen is rebuilt first, as on a rotation before the code is typed. */
    private fun enterPin(intent: Intent, code: String, recreate: Boolean = false): PassCodeInputActivity {
        // recreate runs after setup and before any text is set, so the code is typed into the
        // rebuilt instance that get() returns.
        val screen = Robolectric.buildActivity(PassCodeInputActivity::class.java, intent).setup()
            .apply { if (recreate) recreate() }.get()
        // Each box takes one character, so code needs at least four characters; substring(i, i +
        // 1) gives the ith one.
        listOf(R.id.pin_code_input1, R.id.pin_code_input2, R.id.pin_code_input3, R.id.pin_code_input4)
            .forEachIndexed { i, id -> screen.findViewById<EditText>(id).setText(code.substring(i, i + 1)) }
        screen.findViewById<Button>(R.id.btn_register).performClick()
        return screen
    }

    /** The profile screen with all but the height filled in. */
    private fun fillProfile(intent: Intent): NewUserInfoRegisterActivity {
        // Height is left for each test to fill in, so a test can try a lone dot.
        val profile = Robolectric.buildActivity(NewUserInfoRegisterActivity::class.java, intent).setup().get()
        profile.findViewById<EditText>(R.id.edit_text_family_name).setText("佐藤")
        profile.findViewById<EditText>(R.id.edit_text_given_name).setText("次郎")
        profile.findViewById<EditText>(R.id.edit_text_birthday_year).setText("1985")
        profile.findViewById<EditText>(R.id.edit_text_birthday_month).setText("4")
        profile.findViewById<EditText>(R.id.edit_text_birthday_day).setText("9")
        profile.findViewById<RadioButton>(R.id.radio_button_male).performClick()
        return profile
    }

    @Test
    fun aNewEmailAccountGoesThroughTheCodeAndTheProfileToTheDiseases() {
        // server.pin returns the code the server issued for this e-mail during signUp.
        val pin = enterPin(signUp("jiro@example.com", "Passw0rd"), server.pin("jiro@example.com"))
        val profileIntent = Screens.nextStarted(pin)!!
        assertEquals(NewUserInfoRegisterActivity::class.java.name, profileIntent.component!!.className)

        val profile = fillProfile(profileIntent)
        profile.findViewById<EditText>(R.id.edit_text_height).setText("172.5")
        profile.findViewById<Button>(R.id.btn_register).performClick()

        val next = Screens.nextStarted(profile)!!
        assertEquals(DiseasesRegisterStartActivity::class.java.name, next.component!!.className)
        assertEquals("次郎", next.getStringExtra("name_given"))
        // The profile reaches the server as a single patient record.
        val posted = server.records("jiro@example.com", "patient").single().asJsonObject
        assertEquals(172.5, posted["height"].asDouble, 0.0)
        // The birthday is posted without zero-padding, so 1985, 4 and 9 become 1985-4-9.
        assertEquals("1985-4-9", posted["user"].asJsonObject["birthday"].asString)
        assertEquals("次郎", db.getNameGiven(db.userId))
        // An access token is stored locally once the profile is registered.
        assertTrue(db.getAccessTokenString(db.userId).isNotEmpty())
    }

    @Test
    fun aLoneDotIsRefusedAndACommaLocaleStillSendsTheHeight() {
        val pin = enterPin(signUp("jiro@example.com", "Passw0rd"), server.pin("jiro@example.com"))
        val locale = Locale.getDefault()
        // The German locale uses a comma as its decimal separator, yet 172.5 typed with a dot must
        // still be accepted and sent as 172.5.
        Locale.setDefault(Locale.GERMANY)
        try {
            val profile = fillProfile(Screens.nextStarted(pin)!!)
            val height = profile.findViewById<EditText>(R.id.edit_text_height)
            height.setText(".")
            // A lone dot is not a height, so register stays disabled.
            assertFalse(profile.findViewById<Button>(R.id.btn_register).isEnabled)
            height.setText("172.5")
            profile.findViewById<Button>(R.id.btn_register).performClick()
            assertEquals(DiseasesRegisterStartActivity::class.java.name, Screens.nextStarted(profile)!!.component!!.className)
            assertEquals(172.5, server.records("jiro@example.com", "patient").single().asJsonObject["height"].asDouble, 0.0)
        } finally {
            // The default locale is restored even on failure, so later tests run in their own
            // locale.
            Locale.setDefault(locale)
        }
    }

    @Test
    fun thePinScreenRebuiltBeforeTheCodeStillTakesIt() {
        val pin = enterPin(signUp("jiro@example.com", "Passw0rd"), server.pin("jiro@example.com"), recreate = true)
        assertEquals(NewUserInfoRegisterActivity::class.java.name, Screens.nextStarted(pin)!!.component!!.className)
    }

    @Test
    fun aWrongCodeShowsTheErrorAndStays() {
        val intent = signUp("jiro@example.com", "Passw0rd")
        // Picks a code that is sure to differ from the issued one.
        val wrong = if (server.pin("jiro@example.com") == "0000") "1111" else "0000"
        val pin = enterPin(intent, wrong)
        // Register is enabled again once the refusal has come back.
        assertTrue(Screens.waitFor { pin.findViewById<Button>(R.id.btn_register).isEnabled })
        // The Snackbar's text view is found through Material's id on the decor view.
        val message = pin.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals(pin.getString(R.string.error_wrong_pin), message?.text?.toString())
        assertNull(shadowOf(pin).nextStartedActivity)
        assertFalse(pin.isFinishing)
    }

    @Test
    fun theRegistrationResumesAtThePinScreenAfterARestart() {
        // Only the account form is submitted; no PIN is entered.
        signUp("jiro@example.com", "Passw0rd")
        val top = Robolectric.buildActivity(LoginTopActivity::class.java, Intent(app, LoginTopActivity::class.java)).setup().get()
        // A freshly built log-in top sends the user straight to the PIN screen and finishes
        // itself.
        val next = shadowOf(top).nextStartedActivity
        assertEquals(PassCodeInputActivity::class.java.name, next.component!!.className)
        assertTrue(top.isFinishing)
    }
}
