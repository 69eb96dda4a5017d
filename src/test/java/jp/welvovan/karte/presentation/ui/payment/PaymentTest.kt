/*
 * Follows a payment from a scanned clinic QR code to the history list, against a fresh StubServer
 * and a logged-in account marked as having a card. amountScreen chains the QR reader, the clinic
 * page, the terms result and the amount screen. pay types an amount and taps pay, and the history
 * screen is opened anew for every check. Screens.waitForFrames is the poll used throughout, as
 * each step depends on server replies.
 */
package jp.welvovan.karte.presentation.ui.payment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import jp.welvovan.karte.AppTestRule
import jp.welvovan.karte.R
import jp.welvovan.karte.Screens
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.presentation.ui.medical_institution.MedicalInstitutionInfoActivity
import jp.welvovan.karte.presentation.ui.terms_service.new_register.NewRegisterTermsOfServiceActivity
import okhttp3.OkHttpClient
import okhttp3.Request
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

/** The clinic's QR leads to the amount screen; an amount paid on its page is in the history, one left unpaid is not; a typed amount keeps its grouping; an emptied amount is refused. */
@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    @get:Rule
    val appTestRule = AppTestRule()

    private lateinit var server: StubServer
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The single account key used for every server call in this class.
     */
    private val login = "hanako@example.com"

    @Before
    fun logIn() {
        server = StubServer.start(443)
        server.addUser(login, "Passw0rd", true)
        server.addPatient(login, 158.0, 50.5, "山田", "花子", "1980-01-02", 2)
        DatabaseHelper.getInstance(app).saveAccount(1, 158f, 50.5f, server.login(login), 3600, "r",
            login, "山田", "花子", "1980-01-02", 2, null, null, true, true)
        // Every test starts with a card already registered on the account.
        server.setCardRegistered(login, true)
    }

    @After
    fun stopServer() = server.stop()

    private fun <T : Activity> open(type: Class<T>, intent: Intent?): T {
        // Checks the intent names the expected activity, so wrong navigation fails here rather
        // than inside setup.
        assertEquals(type.name, intent!!.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** A camera frame showing the QR code of [text]. */
    private fun qrFrame(text: String): Bitmap {
        // A 200×200 bitmap drawn from ZXing's BitMatrix, one pixel per cell, black where the
        // matrix is set.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
        return Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply {
            for (x in 0 until 200) for (y in 0 until 200) setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        }
    }

    /** From the clinic's QR (as my page's Pay row opens the reader) through its page to the amount screen. */
    private fun amountScreen(): InputPaymentAmountActivity {
        val reader = open(MedicalInstitutionQRReadActivity::class.java, Intent(app, MedicalInstitutionQRReadActivity::class.java))
        // The frame is handed to the scanner view, and previewFrame must report true.
        assertTrue(reader.findViewById<DecoratedBarcodeView>(R.id.barcode_scanner).previewFrame(qrFrame("W0000002")))
        val info = open(MedicalInstitutionInfoActivity::class.java, Screens.nextStarted(reader))
        val register = info.findViewById<View>(R.id.family_doctor_button)
        // Waits until the clinic's data has loaded and the register button is showing.
        assertTrue(Screens.waitForFrames { register.isShown && info.findViewById<TextView>(R.id.name_text).text == "見本クリニック" })
        register.performClick()
        val terms = shadowOf(info).nextStartedActivityForResult.intent
        assertEquals(NewRegisterTermsOfServiceActivity::class.java.name, terms.component!!.className)
        // The terms screen is answered with RESULT_OK and consent_request set to true.
        shadowOf(info).receiveResult(terms, Activity.RESULT_OK, Intent().putExtra("consent_request", true))
        shadowOf(info).nextStartedActivity // the terms screen, taken above
        val amount = open(InputPaymentAmountActivity::class.java, Screens.nextStarted(info))
        // The amount screen shows the clinic name taken from the page loaded before.
        assertEquals("見本クリニック", amount.findViewById<TextView>(R.id.institution_name).text.toString())
        return amount
    }

    private fun pay(amount: InputPaymentAmountActivity, yen: String) {
        amount.findViewById<EditText>(R.id.amount_edit_text).setText(yen)
        amount.findViewById<View>(R.id.pay_button).performClick()
    }

    @Test
    fun anAmountPaidAfterReadingTheClinicsQrIsInThePaymentHistory() {
        val amount = amountScreen()
        pay(amount, "1000") // asked, but its payment page never completed
        // The first request reaches the server as a payments record.
        assertTrue(Screens.waitForFrames { server.records(login, "payments").isNotEmpty() })
        val empty = open(PaymentHistoryActivity::class.java, Intent(app, PaymentHistoryActivity::class.java))
        // History lists nothing while that payment is unfinished.
        assertTrue(Screens.waitForFrames { empty.findViewById<RecyclerView>(R.id.recycler_view).adapter?.itemCount == 0 })
        pay(amount, "3000")
        // The second request makes two records and shows the AlertDialog whose positive button
        // starts the browser.
        assertTrue(Screens.waitForFrames { server.records(login, "payments").size == 2 && ShadowDialog.getLatestDialog() is androidx.appcompat.app.AlertDialog })
        // Only one family_doctors record exists, even after two payments.
        assertEquals(1, server.records(login, "family_doctors").size)
        // the browser opens the payment's page, which completes it and returns to the app
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The page is fetched with OkHttp from the data of the intent that the positive button
        // started.
        val page = OkHttpClient().newCall(Request.Builder().url(Screens.nextStarted(amount)!!.dataString!!).build()).execute()
        assertTrue(page.body!!.string().contains("href=\"mykarte://payment_complete\""))

        val history = open(PaymentHistoryActivity::class.java, Intent(app, PaymentHistoryActivity::class.java))
        val list = history.findViewById<RecyclerView>(R.id.recycler_view)
        // Waits until the single row is both counted and laid out before its views are read.
        assertTrue(Screens.waitForFrames { list.adapter?.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null })
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("見本クリニック", row.findViewById<TextView>(R.id.name_text).text.toString())
        // The 3000 paid is shown grouped as 3,000 followed by 円.
        assertEquals("3,000円", row.findViewById<TextView>(R.id.amount_text).text.toString())
    }

    @Test
    fun anEmptiedAmountIsRefusedWithTheScreensMessageAndNothingIsPaid() {
        val amount = amountScreen()
        val edit = amount.findViewById<EditText>(R.id.amount_edit_text)
        edit.setText("12340")
        edit.append("5") // typed after the grouped "12,340"
        // The amount is regrouped after each edit: 12340 shows as 12,340, and appending 5 gives
        // 123,405.
        assertEquals("123,405", edit.text.toString())
        pay(amount, "")
        assertTrue(Screens.waitForFrames { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        // Paying with an empty amount brings up the system_error alert.
        assertEquals(amount.getString(R.string.system_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // No payment record is created for the refused amount.
        assertTrue(server.records(login, "payments").isEmpty())
    }
}
