/*
 * Drives the category screen through Robolectric against a StubServer on port 443, with an account
 * saved locally before each test so every screen opens signed in. open builds the activity for a
 * category type and returns its WebView, whose last loaded URL carries the token. readSheet
 * follows the page's QR link into FukudaActivity and feeds it camera preview frames drawn from a
 * string with ZXing. It returns the dialog shown once the reader's result reaches the category
 * screen. The sheet tests then press send and check the server's records, and the CAVI test also
 * reads them back over HTTP.
 */
package jp.welvovan.karte.presentation.ui.category

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import jp.welvovan.karte.AppTestRule
import jp.welvovan.karte.R
import jp.welvovan.karte.Screens
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.devices.qrcode.FukudaActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import okhttp3.OkHttpClient
import okhttp3.Request
import stubserver.StubServer

/** Jobs 12 and 13: the web categories as Home opens them, and a clinic's CAVI and lab-result sheets read by QR from the page's link. */
@RunWith(RobolectricTestRunner::class)
class CategoryTopTest {
    @get:Rule
    val appTestRule = AppTestRule()

    private lateinit var server: StubServer
    /**
     * The bearer token the stub server issued at login; the loaded page URL must carry it, and get
     * sends it.
     */
    private lateinit var token: String
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun logIn() {
        server = StubServer.start(443)
        server.addUser("hanako@example.com", "Passw0rd", true)
        server.addPatient("hanako@example.com", 158.0, 50.5, "山田", "花子", "1980-01-02", 2)
        token = server.login("hanako@example.com")
        // The token is stored with the local account, so the screens under test send the same
        // token the stub server issued.
        DatabaseHelper.getInstance(app).saveAccount(1, 158f, 50.5f, token, 3600, "r",
            "hanako@example.com", "山田", "花子", "1980-01-02", 2, null, null, true, true)
    }

    @After
    fun stopServer() = server.stop()

    private fun open(type: String): Pair<CategoryTopFragmentActivity, WebView> {
        val intent = Intent(app, CategoryTopFragmentActivity::class.java).putExtra("type", type)
        // setup() runs the activity through create, start and resume, so the WebView exists and
        // has loaded its URL when open returns.
        val activity = Robolectric.buildActivity(CategoryTopFragmentActivity::class.java, intent).setup().get()
        // The WebView is taken as the first child of R.id.container; if the screen put something
        // else there, the cast fails.
        return activity to activity.findViewById<android.view.ViewGroup>(R.id.container).getChildAt(0) as WebView
    }

    @Test
    fun eachCategoryOpensItsPageWithTheToken() {
        for (type in listOf("weights", "blood_sugars")) {
            val url = shadowOf(open(type).second).lastLoadedUrl
            // The URL is the assertion message, so a failure shows what was loaded; for example,
            // type weights must load the weights form path with access_token equal to the saved
            // token in its query.
            assertTrue(url, url.startsWith("https://karte.example/user/#/$type/form/?") && url.contains("access_token=$token"))
        }
    }

    /** A GET with the user's token, as the page's script sends it (what follows '#' stays in the browser). */
    private fun get(url: String) =
        OkHttpClient().newCall(Request.Builder().url(url).header("Authorization", "Bearer $token").build()).execute().body!!.string()

    /** The category page's QR link, handed to the web view as a tap would, and [sheet]'s QR code read by the camera it opens. */
    private fun readSheet(type: String, link: String, sheet: String): android.app.Dialog {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val (activity, webView) = open(type)
        assertTrue(get(shadowOf(webView).lastLoadedUrl).contains(link))
        val tap = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(link)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // true means the app's WebViewClient handles the link itself instead of letting the
        // WebView navigate, and that is what starts the camera screen.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, tap))
        // The camera screen was started for a result; its request code is checked so the result
        // handed back at the end matches what the category screen expects.
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1001, camera.requestCode)

        // a QR code in front of the camera: its image as a preview frame (luminance plane)
        val size = 300
        fun frame(code: String): ByteArray {
            val matrix = QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8"))
            // Byte i is the pixel at column i % size and row i / size, so i = 301 reads matrix[1,
            // 1]. Dark modules become 0 and light ones -1 (255 unsigned). The 45000 bytes after
            // the 90000 luminance bytes are set to 128, neutral chroma. That gives 300 × 300 × 3 /
            // 2 = 135000 bytes, the size of a 4:2:0 frame.
            return ByteArray(size * size * 3 / 2) { i -> if (i >= size * size) 128.toByte() else if (matrix[i % size, i / size]) 0 else -1 }
        }
        val fukuda = Robolectric.buildActivity(FukudaActivity::class.java, camera.intent).setup().get()
        val cam: Camera = fukuda.camera!!
        // The preview size must equal the frame's 300 by 300, otherwise the reader would split the
        // luminance bytes into other rows and columns than the ones the QR image was drawn in.
        cam.parameters = cam.parameters.apply { setPreviewSize(size, size) }
        // Neither plain text nor an unrelated link is a sheet, so the reader must stay open after
        // each and keep waiting for frames.
        for (other in listOf("plain text, not a sheet", "https://clinic.example/checkin?card=00417")) {
            shadowOf(cam).invokePreviewCallback(frame(other))
            assertFalse(fukuda.isFinishing)
        }
        shadowOf(cam).invokePreviewCallback(frame(sheet))
        // Only the sheet's text finishes the reader, which puts what it read in its result intent.
        assertTrue(fukuda.isFinishing)

        // Passes the reader's result to the category screen under the intent it was started with,
        // as returning from the camera would.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, shadowOf(fukuda).resultIntent)
        // The dialog is added only after the result is handled, so the test waits for it before
        // taking the first DialogFragment.
        Screens.waitFor { activity.supportFragmentManager.fragments.any { it is DialogFragment } }
        return (activity.supportFragmentManager.fragments.first { it is DialogFragment } as DialogFragment).dialog!!
    }

    @Test
    fun caviSheetReadByQrReachesTheServerAndThePagesRead() {
        val sheet = "検査日時=202405011015\nR-CAVI=8.5\nL-CAVI=8.7\nR-ABI=1.10\nL-ABI=1.12\nR-CAVI血管年齢所見=50-54歳相当\nL-CAVI血管年齢所見=55-59歳相当"
        readSheet("cavis", "krateqr://records.example?cavi", sheet).findViewById<android.view.View>(R.id.sendButton).performClick()
        assertTrue(Screens.waitFor { server.records("hanako@example.com", "cavis").isNotEmpty() })
        val cavi = server.records("hanako@example.com", "cavis")[0].asJsonObject
        // The 12-digit 検査日時 value, in year-month-day-hour-minute order, must be sent as a
        // record_date holding only its yyyy-MM-dd part, and R-CAVI 8.5 must land at cavi.cavi_r.
        assertEquals("2024-05-01", cavi["record_date"].asString)
        assertEquals(8.5, cavi["record_data"].asJsonObject["cavi"].asJsonObject["cavi_r"].asDouble, 0.0)
        // The date range covers any record, so the search returns the saved sheet if the server
        // stored it.
        val read = get("https://karte.example/api/v2/patient/cavis/search?date1=1900-01-01&date2=9999-12-31")
        assertTrue(read, read.contains("\"record_date\":\"2024-05-01\"") && read.contains("\"cavi_r\":8.5"))
    }

    @Test
    fun labResultSheetReadByQrShowsItsItemsAndReachesTheServer() {
        val dialog = readSheet("specimens", "krateqr://records.example?examination",
            "format=3\ndate4Dis=2024/05/01\ndate4Record=2024-05-01\ndata-0=120\ndata-1=6.5")
        // Collects the text of every TextView under a view, depth first, so the check below
        // doesn't depend on how the layout is nested.
        fun texts(v: android.view.View): List<String> = if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else listOfNotNull((v as? android.widget.TextView)?.text?.toString())
        // data-0 and data-1 of a format 3 sheet must show as casual blood sugar 120 with mg/dL and
        // HbA1c 6.5 with %, with labels and values in separate views.
        assertTrue(texts(dialog.findViewById(R.id.qrLL)).containsAll(listOf("随時血糖値", "120mg/dL", "HbA1c", "6.5%")))
        dialog.findViewById<android.view.View>(R.id.sendButton).performClick()
        assertTrue(Screens.waitFor { server.records("hanako@example.com", "specimens").isNotEmpty() })
        val specimen = server.records("hanako@example.com", "specimens")[0].asJsonObject["record_data"].asJsonObject["specimen"].asJsonObject
        assertEquals(120, specimen["casual_blood_sugar"].asInt)
        // hba1c is a double, hence the tolerance, while casual_blood_sugar 120 is compared as an
        // Int.
        assertEquals(6.5, specimen["hba1c"].asDouble, 1e-6)
    }
}
