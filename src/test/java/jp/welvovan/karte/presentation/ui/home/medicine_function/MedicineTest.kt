/*
 * Runs the medicine screens against the StubServer as a logged-in user whose account also stores a
 * phone number. The tests seed data through post, or show a generated QR frame to the camera
 * through showQrToCamera. They then build each screen from the intent its caller recorded: next
 * passes that intent through a Parcel, and back returns results up the chain. The shown helper
 * polls the view tree while it advances the main looper, because many screens fill in later. Each
 * test finally checks both the server's records and what MedicineTopActivity lists afterwards.
 */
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
import androidx.fragment.app.FragmentActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.journeyapps.barcodescanner.BarcodeView
import jp.welvovan.karte.presentation.ui.home.medicine_function.qr_read.PrescriptionQrReadActivity
import jp.welvovan.karte.presentation.ui.home.medicine_function.qr_result.PrescriptionQrResultActivity
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.PrescriptionRegisterTopActivity
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.medicine.MedicineRegisterActivity
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.medicine_finish.MedicineFinishActivity
import android.widget.EditText
import java.time.Duration
import java.time.LocalDate
import jp.welvovan.karte.models.medicine.PrescriptionImageModel
import jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.PrescriptionTransmitActivity
import jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.PrescriptionTransmitParams
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.taking_medicine_interval.TakingMedicineIntervalSelectActivity
import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.taking_medicine_interval.taking_medicine_week_interval.TakingMedicineWeekIntervalSelectActivity
import jp.welvovan.karte.presentation.ui.medical_institution.MedicalInstitutionInfoActivity
import jp.welvovan.karte.presentation.ui.search_medical_institution.SearchConditionsActivity
import jp.welvovan.karte.presentation.ui.search_medical_institution.result.SearchResultActivity

/** Jobs 16 to 19: the medicine screens, from the intents their callers send, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class MedicineTest {
    @get:Rule
    val appTestRule = AppTestRule()

    private lateinit var server: StubServer
    private lateinit var token: String
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is an ISO date string taken once, when the test class is created, and used as the
     * seeded dispensing date.
     */
    private val today = LocalDate.now().toString()

    @Before
    fun logIn() {
        server = StubServer.start(443)
        server.addUser("hanako@example.com", "Passw0rd", true)
        server.addPatient("hanako@example.com", 158.0, 50.5, "山田", "花子", "1980-01-02", 2)
        token = server.login("hanako@example.com")
        // The phone number saved here is the one the transmit screen must fill in later.
        DatabaseHelper.getInstance(app).saveAccount(1, 158f, 50.5f, token, 3600, "r",
            "hanako@example.com", "山田", "花子", "1980-01-02", 2, "09012345678", null, true, true)
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Posts JSON with the saved token and fails the test unless the response is a success. The
     * response is closed by use.
     */
    private fun post(path: String, body: String) =
        OkHttpClient().newCall(Request.Builder().url("https://app.example$path").header("Authorization", "Bearer $token")
            .post(body.toRequestBody("application/json".toMediaType())).build()).execute().use { assertTrue(it.isSuccessful) }

    /** The shown view under [root] with [text], waiting for it. */
    private fun shown(root: () -> View, text: String): View {
        // A depth-first search that returns the first shown TextView with exactly this text, or
        // null.
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text && v.isShown -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        // Each poll moves the main looper 20 ms ahead, so delayed loads and animations can finish
        // before the tree is searched again.
        assertTrue("\"$text\" not shown", Screens.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); find(root()) != null })
        // The view is looked up again after the wait, because waitFor gives back only a yes or no.
        return find(root())!!
    }

    @Test
    fun todaysMedicineIsListedAndCheckingItOffIsOnTheServer() {
        // one medicine for the morning, the night and as needed; another only on tomorrow's weekday
        post("/api/v2/patient/takingmedicines/dispensings", """{"dispensing_date":"$today","medicines":[{"name":"ロキソニン錠60mg",
            "dose":"1","dose_unit_name":"錠","medicine_times":[{"type":1,"label":"朝","is_selected":true},{"type":3,"label":"夜","is_selected":true},
            {"type":5,"label":"頓服","is_selected":true}]},{"name":"ムコスタ錠100mg","dose":"1","medicine_times":[{"type":1,"label":"朝","is_selected":true}],
            "medicine_days":{"type":3,"week_type":[${LocalDate.now().plusDays(1).dayOfWeek.value}]}}]}""")
        val top = Robolectric.buildActivity(MedicineTopActivity::class.java, Intent(app, MedicineTopActivity::class.java)).setup().get()
        var row = shown({ top.window.decorView }, "夜")
        // Climbs from the label to the row that sits directly under the RecyclerView, because the
        // row is what opens the register screen.
        while (row.parent !is androidx.recyclerview.widget.RecyclerView) row = row.parent as View
        val list = row.parent as ViewGroup
        // each time of today: its label and the status of each of its medicines
        fun times() = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.labelText) != null }.map { time ->
            val medicines = time.findViewById<ViewGroup>(R.id.medicinesLayout)
            time.findViewById<TextView>(R.id.labelText).text.toString() +
                (0 until medicines.childCount).joinToString("") { " " + medicines.getChildAt(it).findViewById<TextView>(R.id.statusText).text }
        }
        val (notYet, done) = top.getString(R.string.medicine_taking_not_yet) to top.getString(R.string.medicine_taking_done)
        // Each time holds only the first medicine, because the second is not due today.
        assertEquals(listOf("朝 $notYet", "夜 $notYet", "頓服 $notYet"), times())
        row.performClick()

        val started = shadowOf(top).nextStartedActivityForResult
        assertEquals(TakingMedicineRegisterActivity::class.java.name, started.intent.component!!.className)
        val register = Robolectric.buildActivity(TakingMedicineRegisterActivity::class.java, started.intent).setup().get()
        register.findViewById<CheckBox>(R.id.takingStatusView).performClick()
        register.findViewById<View>(R.id.registerButton).performClick()
        assertTrue(Screens.waitFor { register.isFinishing })

        // single fails if the register sent no record or more than one.
        val sent = server.records("hanako@example.com", "taking_medicines").single().asJsonObject
        assertEquals(1, sent["taking_medicine_results"].asJsonArray[0].asJsonObject["status"].asInt)
        // Only the night row changes to done, because the morning and as-needed rows keep their
        // own status.
        assertTrue(Screens.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); times() == listOf("朝 $notYet", "夜 $done", "頓服 $notYet") })
    }

    /** A prescription QR code (JAHIS records) held in front of the camera. */
    private fun showQrToCamera() {
        // The records are joined with CRLF, and a CRLF also follows the last record.
        val text = listOf("JAHISTC08,1", "1,山田 花子,2,19800102,,,,,,,", "5,20261214,1", "11,みどり薬局,13,1,1234567,,,,",
            "51,山田医院,13,1,1234567,1", "201,1,ロキソニン錠60mg,1,錠,2,620004093,1", "301,1,1日3回毎食後,1,1,1,7,0,1").joinToString("\r\n", postfix = "\r\n")
        // Because of the UTF-8 hint, the Japanese text is encoded into a 300x300 module matrix.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8"))
        // The matrix is read in row-major order: column is it % width and row is it / width. With
        // a width of 300, index 301 is column 1, row 1. Set modules get one colour value and unset
        // modules another.
        val pixels = IntArray(matrix.width * matrix.height) { if (matrix[it % matrix.width, it / matrix.width]) -0x1000000 else -1 }
        BarcodeView.Camera.show(pixels, matrix.width, matrix.height)
    }

    private fun qrRead(): PrescriptionQrReadActivity {
        // The frame must be shown before the read screen is built, so it can be decoded once the
        // camera starts.
        showQrToCamera()
        return Robolectric.buildActivity(PrescriptionQrReadActivity::class.java, Intent(app, PrescriptionQrReadActivity::class.java)).setup().get()
    }

    private fun <T : android.app.Activity> next(from: android.app.Activity, type: Class<T>): T {
        var started: Intent? = null
        // The lambda assigns started on each poll until the caller has recorded a request for a
        // result.
        assertTrue(Screens.waitFor { started = shadowOf(from).nextStartedActivityForResult?.intent; started != null })
        assertEquals(type.name, started!!.component!!.className)
        // as Android hands the intent over: its extras marshalled, not the caller's objects
        val parcel = android.os.Parcel.obtain().apply { started!!.writeToParcel(this, 0); setDataPosition(0) }
        return Robolectric.buildActivity(type, Intent.CREATOR.createFromParcel(parcel)).setup().get()
    }

    @Test
    fun aPrescriptionQrReadIsRegisteredAndListedAndTheSameQrAgainIsKnownAsRegistered() {
        next(qrRead(), PrescriptionQrResultActivity::class.java) // read and left: its check keeps nothing
        val result = next(qrRead(), PrescriptionQrResultActivity::class.java)
        shown({ result.window.decorView }, "ロキソニン錠60mg")
        result.findViewById<View>(R.id.registerButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog is found by tag after idling lets the register click show it. Its confirm
        // button accepts the date the dialog already shows.
        val picker = (result.supportFragmentManager.findFragmentByTag("PrescriptionQrResultDatePickerDialog") as androidx.fragment.app.DialogFragment).requireDialog()
        picker.findViewById<View>(R.id.confirmButton).performClick()
        val top = next(result, PrescriptionRegisterTopActivity::class.java)
        top.findViewById<View>(R.id.registerButton).performClick()
        assertTrue(Screens.waitFor { top.isFinishing })

        val sent = server.records("hanako@example.com", "dispensings").single().asJsonObject
        // qr_flag is 1 for this prescription because it was read from a QR code.
        assertEquals(1, sent["qr_flag"].asInt)
        assertEquals("みどり薬局", sent["dispensing_institution_name"].asString)
        assertEquals("ロキソニン錠60mg", sent["medicines"].asJsonArray[0].asJsonObject["name"].asString)
        val medicineTop = Robolectric.buildActivity(MedicineTopActivity::class.java, Intent(app, MedicineTopActivity::class.java)).setup().get()
        medicineTop.findViewById<View>(R.id.tabPrescription).performClick()
        shown({ medicineTop.window.decorView }, "みどり薬局")

        val again = qrRead()
        // The read screen checks the server and shows the registered dialog, because this QR code
        // was stored earlier in this test.
        assertTrue(Screens.waitFor { again.supportFragmentManager.findFragmentByTag("PrescriptionQrReadRegisteredDialog") != null })
        shown({ (again.supportFragmentManager.findFragmentByTag("PrescriptionQrReadRegisteredDialog") as androidx.fragment.app.DialogFragment)
            .requireDialog().window!!.decorView }, again.getString(R.string.medicine_register_button))
    }

    /** Hands [screen]'s result back to [caller], which started it for a result. */
    private fun back(caller: android.app.Activity, screen: android.app.Activity) =
        shadowOf(caller).receiveResult(Intent(app, screen.javaClass), shadowOf(screen).resultCode, shadowOf(screen).resultIntent)

    /** A medicine typed on MedicineRegisterActivity (started from [top]) and handed back to it. */
    private fun addMedicine(top: PrescriptionRegisterTopActivity, name: String, check: (MedicineRegisterActivity) -> Unit = {}) {
        // check runs before the fields are filled, so it can test the empty form or open
        // sub-screens.
        top.findViewById<View>(R.id.addMedicineButton).performClick()
        val register = next(top, MedicineRegisterActivity::class.java)
        check(register)
        register.findViewById<EditText>(R.id.nameEditText).setText(name)
        register.findViewById<EditText>(R.id.doseEditText).setText("1")
        // The first fixed timing option is chosen, so the medicine has a time and can be
        // registered.
        register.findViewById<ViewGroup>(R.id.fixedTimingLayout).getChildAt(0).performClick()
        register.findViewById<View>(R.id.registerButton).performClick()
        assertTrue(Screens.waitFor { register.isFinishing })
        // next has already taken the request that started MedicineRegisterActivity, so the code
        // peeks for any other request and otherwise pairs the result with a new intent for that
        // class.
        shadowOf(top).receiveResult(shadowOf(top).peekNextStartedActivityForResult()?.intent ?: Intent(app, MedicineRegisterActivity::class.java),
            shadowOf(register).resultCode, shadowOf(register).resultIntent)
    }

    @Test
    fun aPrescriptionEnteredByHandIsStoredAndListedAndOneOfItsMedicinesFinished() {
        val medicineTop = Robolectric.buildActivity(MedicineTopActivity::class.java, Intent(app, MedicineTopActivity::class.java)).setup().get()
        medicineTop.findViewById<View>(R.id.tabPrescription).performClick()
        shown({ medicineTop.window.decorView }, medicineTop.getString(R.string.medicine_prescription_add)).performClick()
        shown({ (medicineTop.supportFragmentManager.findFragmentByTag("PrescriptionRegisterBottomSheetDialog") as androidx.fragment.app.DialogFragment)
            .requireDialog().window!!.decorView }, medicineTop.getString(R.string.bp_device_manual)).performClick()
        val top = next(medicineTop, PrescriptionRegisterTopActivity::class.java)
        top.findViewById<EditText>(R.id.hospitalNameEdit).setText("山田医院")
        addMedicine(top, "ロキソニン錠60mg") {
            it.findViewById<View>(R.id.registerButton).performClick()
            // Register is pressed while the name is still empty, and the error dialog must appear
            // before the name is typed.
            assertTrue(Screens.waitFor { shadowOf(Looper.getMainLooper()).idle(); it.supportFragmentManager.findFragmentByTag("CmnErrorDialog") != null })
            shown({ (it.supportFragmentManager.findFragmentByTag("CmnErrorDialog") as androidx.fragment.app.DialogFragment).requireDialog().window!!.decorView }, "お薬名を入力してください")
        }
        addMedicine(top, "ムコスタ錠100mg") {
            it.findViewById<View>(R.id.intervalText).performClick()
            val interval = next(it, TakingMedicineIntervalSelectActivity::class.java)
            interval.findViewById<View>(R.id.weekButton).performClick()
            interval.findViewById<View>(R.id.weekIntervalText).performClick()
            val week = next(interval, TakingMedicineWeekIntervalSelectActivity::class.java)
            // Wednesday is chosen, and it must reach the server as week_type [3], the same
            // Monday-1 numbering the first test uses.
            shown({ week.window.decorView }, "水").performClick()
            back(interval, week)
            // Save is pressed only after the week screen's result has come back, so the chosen
            // weekday is included.
            interval.findViewById<View>(R.id.saveButton).performClick()
            back(it, interval)
        }
        top.findViewById<View>(R.id.registerButton).performClick()
        assertTrue(Screens.waitFor { top.isFinishing })
        val sent = server.records("hanako@example.com", "dispensings").single().asJsonObject
        // The medicines are sent in the order they were added.
        assertEquals(listOf("ロキソニン錠60mg", "ムコスタ錠100mg"), sent["medicines"].asJsonArray.map { it.asJsonObject["name"].asString })
        assertEquals("[3]", sent["medicines"].asJsonArray[1].asJsonObject["medicine_days"].asJsonObject["week_type"].toString())

        medicineTop.findViewById<View>(R.id.tabPrescription).performClick()
        var row = shown({ medicineTop.window.decorView }, "山田医院")
        while (row.parent !is androidx.recyclerview.widget.RecyclerView) row = row.parent as View
        row.performClick()
        val stored = next(medicineTop, PrescriptionRegisterTopActivity::class.java)
        // The click goes to the name's parent view, so the stored medicine opens in
        // MedicineRegisterActivity.
        shown({ stored.window.decorView }, "ムコスタ錠100mg").let { (it.parent as View).performClick() }
        val edit = next(stored, MedicineRegisterActivity::class.java)
        edit.findViewById<View>(R.id.finishButton).performClick()
        val finish = next(edit, MedicineFinishActivity::class.java)
        // The first reason is chosen, and it arrives on the server as end_reason 1.
        finish.findViewById<ViewGroup>(R.id.reasonLayout).getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        finish.findViewById<View>(R.id.finishButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (finish.supportFragmentManager.findFragmentByTag("MedicineFinishConfirmDialog") as androidx.fragment.app.DialogFragment)
            .requireDialog().findViewById<View>(R.id.confirmButton).performClick()
        assertTrue(Screens.waitFor { finish.isFinishing })
        assertEquals(1, server.records("hanako@example.com", "medicines_finished").single().asJsonObject["end_reason"].asInt)
        stored.findViewById<View>(R.id.registerButton).performClick()
        assertTrue(Screens.waitFor { stored.isFinishing })
        // The last dispensings record is read as an array whose second entry, the finished
        // medicine, carries taking_medicine_status 2.
        assertEquals(2, server.records("hanako@example.com", "dispensings").last().asJsonArray[1].asJsonObject["taking_medicine_status"].asInt)
    }

    @Test
    fun aPhotoSentToAPharmacyFoundBySearchIsOnTheServerAndInTheTransmitLog() {
        server.joinGroup("hanako@example.com", "123456789012")
        // Location permission and a fixed GPS fix let the pharmacy search find pharmacies near a
        // known point.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        val location = app.getSystemService(android.location.LocationManager::class.java)
        shadowOf(location).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true)
        shadowOf(location).simulateLocation(android.location.Location(android.location.LocationManager.GPS_PROVIDER).apply { latitude = 35.6909; longitude = 139.7003 })
        val photo = java.io.File(app.filesDir, "rx.jpg")
        // A real 60x80 JPEG is written so that the photo path exists when the transmit screen
        // uploads it.
        photo.outputStream().use { android.graphics.Bitmap.createBitmap(60, 80, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) }
        val params = PrescriptionTransmitParams(listOf(PrescriptionImageModel(1L, true, photo.path, photo.path)))
        val transmit = Robolectric.buildActivity(PrescriptionTransmitActivity::class.java, Intent(app, PrescriptionTransmitActivity::class.java)
            .putExtra("PRESCRIPTION_TRANSMIT_PARAMS_KEY", params)).setup().get()
        // Returns a lambda rather than a view, so shown reads the dialog's window again on every
        // poll.
        fun dialog(tag: String) = { (transmit.supportFragmentManager.findFragmentByTag(tag) as androidx.fragment.app.DialogFragment).requireDialog().window!!.decorView }
        // The transmit screen loads its pharmacies from the server, so the test waits until the
        // list is non-empty.
        assertTrue(Screens.waitFor { shadowOf(Looper.getMainLooper()).idle(); transmit.viewModel.pharmacyList.isNotEmpty() })
        transmit.findViewById<View>(R.id.pharmacyText).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Sending to another pharmacy leads to the search conditions screen.
        dialog("SelectPharmacyDialog")().findViewById<View>(R.id.sendOtherBtn).performClick()
        val conditions = next(transmit, SearchConditionsActivity::class.java)
        shown({ conditions.window.decorView }, "指定なし")
        conditions.findViewById<View>(R.id.search_button).performClick()
        val result = next(conditions, SearchResultActivity::class.java)
        result.findViewById<View>(R.id.btn_change_list).performClick()
        val found = result.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.list_list_view)
        // waitForFrames waits until the list has laid out a holder for position 0 before the
        // click.
        assertTrue(Screens.waitForFrames { found.findViewHolderForAdapterPosition(0) != null })
        found.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val pharmacy = next(result, MedicalInstitutionInfoActivity::class.java)
        shown({ pharmacy.window.decorView }, pharmacy.getString(R.string.medical_institution_select_pharmacy)).performClick()
        // Results go back in the reverse order of the starts: pharmacy to result, result to
        // conditions, conditions to transmit.
        back(result, pharmacy)
        back(conditions, result)
        back(transmit, conditions)
        transmit.findViewById<View>(R.id.receiveDateText).performClick()
        assertTrue(Screens.waitFor { shadowOf(Looper.getMainLooper()).idle(); transmit.supportFragmentManager.findFragmentByTag("PrescriptionDatePickerDialog") != null })
        // Setting value 1 picks the picker's second entry, and its text is kept to compare with
        // the date that is sent.
        val day = dialog("PrescriptionDatePickerDialog")().findViewById<android.widget.NumberPicker>(R.id.datePicker).apply { value = 1 }.displayedValues[1]
        dialog("PrescriptionDatePickerDialog")().findViewById<View>(R.id.okButton).performClick()
        // After the second contact type is chosen, the phone and mail fields must show the
        // account's saved values.
        transmit.findViewById<android.widget.RadioGroup>(R.id.typeGroup).getChildAt(1).performClick()
        assertEquals("09012345678", transmit.findViewById<TextView>(R.id.telInputText).text.toString())
        assertEquals("hanako@example.com", transmit.findViewById<TextView>(R.id.mailInputText).text.toString())
        transmit.findViewById<View>(R.id.consentCheck).performClick()
        transmit.findViewById<View>(R.id.buttonTransmit).performClick()
        // Each poll moves the looper 20 ms ahead until the send ends and the screen finishes.
        assertTrue(Screens.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); transmit.isFinishing })

        val sent = server.records("hanako@example.com", "prescriptions").single().asJsonObject["record_data"].asJsonObject["prescriptions"].asJsonArray[0].asJsonObject
        assertEquals(11, sent["partner_id"].asInt)
        // The first 10 characters are the ISO date part, YYYY-MM-DD, of pickup_date.
        val pickup = java.time.LocalDate.parse(sent["pickup_date"].asString.substring(0, 10))
        // For example, a pickup on March 5 must match a chosen entry that begins with "3月5日".
        assertTrue(day, day.startsWith("${pickup.monthValue}月${pickup.dayOfMonth}日"))
        // The photo must have been uploaded, so the record holds the server's upload URL and not a
        // file path.
        assertTrue(sent["prescription"].asJsonArray[0].asJsonObject["image"].asString.startsWith("https://app.example/uploads/"))
        val top = Robolectric.buildActivity(MedicineTopActivity::class.java, Intent(app, MedicineTopActivity::class.java)).setup().get()
        top.findViewById<View>(R.id.tabTransmit).performClick()
        // The transmit log row shows the pharmacy name, two spaces, and the HH:mm taken from
        // characters 11 to 16 of pickup_date.
        shown({ top.window.decorView }, "サンプル薬局 新宿店  " + sent["pickup_date"].asString.substring(11, 16))
    }
}
