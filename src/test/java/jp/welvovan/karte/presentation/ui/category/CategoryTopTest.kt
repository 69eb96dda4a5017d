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

/** Jobs 12 and 13: the web categories as Home opens them, and a clinic's CAVI sheet read by QR. */
@RunWith(RobolectricTestRunner::class)
class CategoryTopTest {
    @get:Rule
    val appTestRule = AppTestRule()

    private lateinit var server: StubServer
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

    private fun open(type: String): Pair<CategoryTopFragmentActivity, WebView> {
        val intent = Intent(app, CategoryTopFragmentActivity::class.java).putExtra("type", type)
        val activity = Robolectric.buildActivity(CategoryTopFragmentActivity::class.java, intent).setup().get()
        return activity to activity.findViewById<android.view.ViewGroup>(R.id.container).getChildAt(0) as WebView
    }

    @Test
    fun eachCategoryOpensItsPageWithTheToken() {
        for (type in listOf("weights", "blood_sugars")) {
            val url = shadowOf(open(type).second).lastLoadedUrl
            assertTrue(url, url.startsWith("https://karte.example/user/#/$type/form/?") && url.contains("access_token=$token"))
        }
    }

    @Test
    fun caviSheetReadByQrReachesTheServer() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val (activity, webView) = open("cavis")
        val link = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("krateqr://records.example?cavi")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, link))
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1001, camera.requestCode)

        // the sheet's QR code in front of the camera: its image as a preview frame (luminance plane)
        val sheet = "検査日時=202405011015\nR-CAVI=8.5\nL-CAVI=8.7\nR-ABI=1.10\nL-ABI=1.12\nR-CAVI血管年齢所見=50-54歳相当\nL-CAVI血管年齢所見=55-59歳相当"
        val size = 300
        val matrix = QRCodeWriter().encode(sheet, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8"))
        val frame = ByteArray(size * size * 3 / 2) { i -> if (i >= size * size) 128.toByte() else if (matrix[i % size, i / size]) 0 else -1 }
        val fukuda = Robolectric.buildActivity(FukudaActivity::class.java, camera.intent).setup().get()
        val cam: Camera = fukuda.camera!!
        cam.parameters = cam.parameters.apply { setPreviewSize(size, size) }
        shadowOf(cam).invokePreviewCallback(frame)
        assertTrue(fukuda.isFinishing)

        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, shadowOf(fukuda).resultIntent)
        Screens.waitFor { activity.supportFragmentManager.fragments.any { it is DialogFragment } }
        val dialog = (activity.supportFragmentManager.fragments.first { it is DialogFragment } as DialogFragment).dialog!!
        dialog.findViewById<android.view.View>(R.id.sendButton).performClick()
        assertTrue(Screens.waitFor { server.records("hanako@example.com", "cavis").isNotEmpty() })
        val cavi = server.records("hanako@example.com", "cavis")[0].asJsonObject
        assertEquals("2024-05-01", cavi["record_date"].asString)
        assertEquals(8.5, cavi["record_data"].asJsonObject["cavi"].asJsonObject["cavi_r"].asDouble, 0.0)
    }
}
