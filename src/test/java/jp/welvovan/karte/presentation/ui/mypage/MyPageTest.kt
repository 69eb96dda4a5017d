/*
 * Exercises my page and the screens its rows lead to, against a stub server with an account logged
 * in before each test. myPage() opens HomeActivity as after a log-in and switches its bottom
 * navigation to the my page tab. tapRow() then finds a row by its text in the fragment's item
 * list, scrolls it into view, clicks it and returns the intent it started. open() checks that
 * intent's target class and builds that screen, while dialog() looks up a DialogFragment by tag
 * without waiting. The stub's token is used both to check the URLs screens load and to call the
 * stub directly with OkHttp, so tests can read or change server state outside the app.
 */
package jp.welvovan.karte.presentation.ui.mypage

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.RemoteMessage
import jp.welvovan.karte.AppTestRule
import jp.welvovan.karte.R
import jp.welvovan.karte.Screens
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.presentation.ui.home.HomeActivity
import jp.welvovan.karte.presentation.ui.login.login_top.LoginTopActivity
import jp.welvovan.karte.presentation.ui.mypage.user_info.UserInfoActivity
import jp.welvovan.karte.presentation.ui.profile.ProfileEditActivity
import jp.welvovan.karte.presentation.ui.search_medical_institution.SearchConditionsActivity
import jp.welvovan.karte.presentation.ui.splash.SplashActivity
import jp.welvovan.karte.presentation.ui.withdrawal.WithdrawalActivity
import jp.welvovan.karte.presentation.ui.withdrawal.dialog.WithdrawalConfirmCodeDialog
import jp.welvovan.karte.services.KarteFirebaseMessagingService
import jp.welvovan.karte.ui.activity.CooperatesHistoryActivity
import jp.welvovan.karte.ui.activity.CooperatesSettingsActivity
import jp.welvovan.karte.ui.activity.KencomConnectionResetActivity
import jp.welvovan.karte.ui.activity.NotificationSettingsActivity
import jp.welvovan.karte.ui.activity.SettingWebViewActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import stubserver.StubServer

/** Jobs 33-36, 40-42: my page as Home's tab and the screens its rows open. */
@RunWith(RobolectricTestRunner::class)
class MyPageTest {
    @get:Rule
    val appTestRule = AppTestRule()

    private lateinit var server: StubServer
    /**
     * This is the stub's access token for the account and is also saved to the database, so URLs
     * and direct calls can be compared with what the app sends.
     */
    private lateinit var token: String
    private val app = RuntimeEnvironment.getApplication()
    private val db get() = DatabaseHelper.getInstance(app)
    private val login = "hanako@example.com"

    @Before
    fun logIn() {
        server = StubServer.start(443)
        server.addUser(login, "Passw0rd", true)
        server.addPatient(login, 158.0, 50.5, "山田", "花子", "1980-01-02", 2)
        token = server.login(login)
        // Saving the account makes the app start as logged in, which skips the log-in screens.
        db.saveAccount(1, 158f, 50.5f, token, 3600, "r", login, "山田", "花子", "1980-01-02", 2, null, null, true, true)
    }

    @After
    fun stopServer() = server.stop()

    private fun myPage(): HomeActivity {
        // The log-in flag makes Home start as it does straight after a log-in.
        val home = Robolectric.buildActivity(HomeActivity::class.java,
            Intent(app, HomeActivity::class.java).putExtra(HomeActivity.CALLED_BY_LOGIN, true)).setup().get()
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.navigation_mypage
        return home
    }

    /** Taps the my page row that reads [text] and returns the screen it starts. */
    private fun tapRow(home: HomeActivity, text: String): Intent? {
        val fragment = home.supportFragmentManager.findFragmentByTag("home_tab_mypage") as MyPageFragment
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // The index in the fragment's own items is used as the adapter position of the row.
        val position = fragment.items.indexOfFirst { it.text == text }
        list.scrollToPosition(position)
        // Scrolling only requests a layout; the holder exists once the row is bound, so this waits
        // for it.
        assertTrue(Screens.waitFor { list.findViewHolderForAdapterPosition(position) != null })
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Returns null when the tap starts no screen, as with a row that shows a dialog instead.
        return Screens.nextStarted(home, 200)
    }

    private fun <T : Activity> open(type: Class<T>, intent: Intent?): T {
        // Fails the test if no screen was started or if a different one was started.
        assertEquals(type.name, intent!!.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Returns null when no fragment has the tag; callers poll it through Screens.waitFor.
     */
    private fun dialog(screen: FragmentActivity, tag: String) =
        screen.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    @Test
    fun myPageIsHomesTabAndASettingsRowOpensItsPageWithTheUsersToken() {
        val home = myPage()
        // Waits until the main view model is loaded and the cooperation list has been requested
        // from the stub, so the rows are final before they are tapped.
        assertTrue(Screens.waitFor { home.mainViewModel.loaded && "GET /api/v2/patient/devices/cooperations" in server.requests() })
        open(SearchConditionsActivity::class.java, tapRow(home, "医療機関を探す"))
        open(NotificationSettingsActivity::class.java, tapRow(home, "通知設定"))
        val intent = tapRow(home, "目標設定")!!
        // The goal row hands the page's base URL to the web view screen as an extra.
        assertEquals("https://portal.example/user/#/goal", intent.getStringExtra("setting_url"))
        val page = open(SettingWebViewActivity::class.java, intent)
        val url = shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
        // The loaded URL adds layout and platform queries to the base; the platform value between
        // them is not checked.
        assertTrue(url, url.startsWith("https://portal.example/user/#/goal?layout=android&platform="))
        // The token goes last, so the page is opened as the logged-in user.
        assertTrue(url, url.endsWith("&access_token=$token"))
    }

    @Test
    fun aProfileEditWithAMalformedBirthdayIsRefusedAndNothingChanges() {
        val info = open(UserInfoActivity::class.java, tapRow(myPage(), "ユーザー情報"))
        val list = info.findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(Screens.waitFor { list.findViewHolderForAdapterPosition(0) != null })
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<Button>(R.id.profile_edit_button).performClick()
        // The edit screen is started for a result, so it is read through
        // nextStartedActivityForResult.
        val edit = open(ProfileEditActivity::class.java, shadowOf(info).nextStartedActivityForResult.intent)
        edit.findViewById<EditText>(R.id.last_name).setText("佐藤")
        edit.findViewById<EditText>(R.id.height).setText("170")
        // the screen's date pattern is blank in the code, so its birthday goes out as "1980--"
        edit.findViewById<Button>(R.id.register_btn).performClick()
        // Waits for the common error dialog that is shown when the update is refused.
        assertTrue(Screens.waitFor { dialog(edit, "CmnErrorDialog")?.dialog?.isShowing == true })
        // Nothing reached the stub's profile records, and the local family name is unchanged.
        assertTrue(server.records(login, "profile").isEmpty())
        assertEquals("山田", db.getNameFamily(db.userId))
        // Reads the patient straight from the stub with the token, to show that height and family
        // name did not change on the server either.
        val patient = OkHttpClient().newCall(Request.Builder().url("https://app.example/api/v2/patient")
            .header("Authorization", "Bearer $token").build()).execute().body!!.string()
        assertTrue(patient, patient.contains("\"height\":158.0") && patient.contains("\"name_family\":\"山田\""))
    }

    @Test
    fun pointNewsTurnedOffIsStoredAndAPushWithAUrlShowsOnlyWhenPushIsOn() {
        val settings = open(NotificationSettingsActivity::class.java, Intent(app, NotificationSettingsActivity::class.java))
        val point = settings.findViewById<SwitchCompat>(R.id.notification_switch_setting_point)
        // Point news starts switched on.
        assertTrue(point.isChecked)
        point.performClick()
        // The tap alone stores the off state for the current user; no save button is involved.
        assertFalse(db.isPointNotificationEnabled(db.userId))

        val service = Robolectric.setupService(KarteFirebaseMessagingService::class.java)
        // The same push, with a title and a URL, is delivered twice: first with the
        // NotificationPush preference unset, then with it set to "true".
        val push = RemoteMessage(mapOf("title" to "お知らせ", "url" to "https://app.example/news"))
        service.onMessageReceived(push)
        // The condition never holds, so this only lets the wait run out, which gives the first
        // push time to show a dialog.
        Screens.waitFor(500) { false }
        assertNull(ShadowDialog.getLatestDialog())
        // commit writes at once, so the second push sees push switched on.
        app.getSharedPreferences("NotificationPush", 0).edit().putString("NotificationPush", "true").commit()
        service.onMessageReceived(push)
        assertTrue(Screens.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
    }

    @Test
    fun theSharingHistoryListsWhatTheServerHolds() {
        // The first row must show the label the stub holds for this sharing.
        server.addCooperate(login, 7, "例示病院", "2024-05-01", "例示病院へ検査結果を共有")
        val history = open(CooperatesHistoryActivity::class.java, Intent(app, CooperatesHistoryActivity::class.java))
        val list = history.findViewById<RecyclerView>(R.id.history_list)
        assertTrue(Screens.waitFor {
            list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.history_label)?.text == "例示病院へ検査結果を共有"
        })
    }

    @Test
    fun agreeingAndThenDisagreeingToAnAgreementAreOnTheServer() {
        val id = server.addAgreement(login, "研究への協力", "https://app.example/agreements/1")
        val settings = open(CooperatesSettingsActivity::class.java, Intent(app, CooperatesSettingsActivity::class.java))
        val list = settings.findViewById<RecyclerView>(R.id.recycler_view)
        // Waits for two items in the adapter and for the first row to be bound before touching its
        // switch.
        assertTrue(Screens.waitFor { list.adapter!!.itemCount == 2 && list.findViewHolderForAdapterPosition(0) != null })
        val switch = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<SwitchCompat>(R.id.agreement_switch)
        switch.performClick()
        // Agreeing is done once both the stub and the local database record it; the second tap
        // must undo both.
        assertTrue(Screens.waitFor { server.agreed(login, id) && db.isAgreed(db.userId) })
        switch.performClick()
        assertTrue(Screens.waitFor { !server.agreed(login, id) && !db.isAgreed(db.userId) })
    }

    @Test
    fun openingTheAgreementsWithOneAgreedElsewhereSendsNoAnswer() {
        val id = server.addAgreement(login, "研究への協力", "https://app.example/agreements/1")
        server.addAgreement(login, "調査への協力", "https://app.example/agreements/2")
        // agreed before, e.g. on another phone
        OkHttpClient().newCall(Request.Builder().url("https://app.example/api/v2/patient/agreements/$id/agree")
            .header("Authorization", "Bearer $token").post(ByteArray(0).toRequestBody()).build()).execute().close()
        // The screen opens only after the stub already holds the answer given through the direct
        // call.
        val settings = open(CooperatesSettingsActivity::class.java, Intent(app, CooperatesSettingsActivity::class.java))
        val list = settings.findViewById<RecyclerView>(R.id.recycler_view)
        // Waits until the second row is bound, so both agreements are shown.
        assertTrue(Screens.waitFor { list.findViewHolderForAdapterPosition(1) != null })
        // The agreement answered elsewhere shows as agreed.
        assertTrue(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<SwitchCompat>(R.id.agreement_switch).isChecked)
        // As in the push test, this only lets time pass, so any answer the screen would send has
        // been sent before the requests are counted.
        Screens.waitFor(1_000) { false }
        // only the answer given elsewhere: showing the switch sends none
        assertEquals(listOf("POST /api/v2/patient/agreements/$id/agree"), server.requests().filter { it.startsWith("POST /api/v2/patient/agreements/") })
        // The agreement stays agreed on the stub.
        assertTrue(server.agreed(login, id))
    }

    @Test
    fun theKencomResetPageLoadsWithTheTokenAndGoesBackHome() {
        val reset = open(KencomConnectionResetActivity::class.java, Intent(app, KencomConnectionResetActivity::class.java)
            .putExtra("ACCESS_TOKEN", db.getAccessTokenQuery(db.userId)))
        // The access token query from the database is passed in, and the expected URL shows it is
        // appended unchanged as access_token.
        assertEquals("https://app.example/api/v2/patient/devices/kencom/reset?access_token=$token",
            shadowOf(reset.findViewById<WebView>(R.id.reset_kencom_web_view)).lastLoadedUrl)
        // Back goes through onKeyDown, which starts Home instead of only closing the screen.
        reset.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(HomeActivity::class.java.name, shadowOf(reset).nextStartedActivity.component!!.className)
    }

    /**
     * The delete button opens the code dialog. Typing its randomCode is the right case, and typing
     * "x" is the wrong case.
     */
    private fun typeCode(screen: WithdrawalActivity, right: Boolean) {
        screen.findViewById<Button>(R.id.delete_btn).performClick()
        assertTrue(Screens.waitFor { dialog(screen, "WithdrawConfirmCodeDialog")?.dialog?.isShowing == true })
        val codeDialog = dialog(screen, "WithdrawConfirmCodeDialog") as WithdrawalConfirmCodeDialog
        codeDialog.dialog!!.findViewById<EditText>(R.id.code_input).setText(if (right) codeDialog.randomCode else "x")
        codeDialog.dialog!!.findViewById<Button>(R.id.ok_button).performClick()
    }

    @Test
    fun aWrongCodeShowsTheErrorAndTheRightOneEndsTheAccountAndReturnsToLogIn() {
        val screen = open(WithdrawalActivity::class.java, tapRow(myPage(), "退会"))
        typeCode(screen, right = false)
        assertTrue(Screens.waitFor { dialog(screen, "WithdrawConfirmCodeErrorDialog")?.dialog?.isShowing == true })
        // Runs two seconds of the main looper, so work the error path queued with a delay has run
        // before the second try.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        typeCode(screen, right = true)
        assertTrue(Screens.waitFor { dialog(screen, "WithdrawCompleteDialog")?.dialog?.isShowing == true })
        // The stub now refuses a log-in for this address, which shows the account was ended on the
        // server.
        assertThrows(IllegalArgumentException::class.java) { server.login(login) }
        dialog(screen, "WithdrawCompleteDialog")!!.dialog!!.findViewById<Button>(R.id.close_button).performClick()
        assertEquals(LoginTopActivity::class.java.name, Screens.nextStarted(screen)!!.component!!.className)
        // The local account is gone too.
        assertEquals(0, db.userId)
    }

    @Test
    fun theLogoutRowClearsTheAccountAndTheLauncherThenReachesLogIn() {
        val home = myPage()
        // The device id is read before logging out so it can be compared afterwards.
        val deviceId = app.getSharedPreferences("PREF_UUID", 0).getString("uuid", null)!!
        app.getSharedPreferences("ArklayData", 0).edit().putString("slaveBD", "00:11:22:33:44:55").commit()
        // The logout row asks for confirmation in a dialog, so it starts no screen.
        assertNull(tapRow(home, "ログアウト"))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(LoginTopActivity::class.java.name, Screens.nextStarted(home)!!.component!!.className)
        assertEquals(0, db.userId)
        // The default preferences are cleared entirely, while the device id and the slaveBD entry,
        // which live in their own files, survive.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).all.isEmpty())
        assertEquals(deviceId, app.getSharedPreferences("PREF_UUID", 0).getString("uuid", null))
        assertTrue(app.getSharedPreferences("ArklayData", 0).contains("slaveBD"))

        // Starting again from the launcher intent shows the cleared state, because the splash
        // screen goes to the log-in top.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        assertEquals(LoginTopActivity::class.java.name, Screens.nextStarted(splash)!!.component!!.className)
    }
}
