/*
 * Keeps the camera open only between onResume and onPause and scans every preview frame for a QR
 * code. ZXing decodes each frame's luminance plane, and the decoded text is split into key=value
 * lines. The result is accepted only if it holds the item expected for the QR_CAT this screen was
 * started with; the map and the category then go back to the caller and the screen finishes.
 */
package jp.welvovan.karte.devices.qrcode

import android.content.Intent
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/**
 * The QR camera for a clinic's measurement sheet (CAVI, blood pressure, lab results). Started for a
 * result with "QR_CAT"; ZXing reads the camera's preview frames until a sheet's QR code decodes, and the
 * sheet's items (its "key=value" lines) go back as the HashMap "fukuda_qr_value" with the same "QR_CAT".
 */
class FukudaActivity : AppCompatActivity(), Camera.PreviewCallback {
    var camera: Camera? = null
    private var previewTexture: SurfaceTexture? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = ""
    }

    override fun onResume() {
        super.onResume()
        camera = Camera.open().also {
            // The preview goes to an off-screen texture, because frames are used only through the
            // preview callback and are never shown.
            it.setPreviewTexture(SurfaceTexture(0).also { texture -> previewTexture = texture })
            it.setPreviewCallback(this)
            it.startPreview()
        }
    }

    override fun onPause() {
        camera?.run {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
        previewTexture?.release()
        previewTexture = null
        super.onPause()
    }

    override fun onPreviewFrame(data: ByteArray, cam: Camera) {
        val size = cam.parameters.previewSize
        // In the default NV21 preview format the first width*height bytes are the luminance plane,
        // which is all ZXing reads here.
        val source = PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)
        val text = try {
            QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: ReaderException) {
            return
        }
        val values = HashMap<String, String>()
        // Only the first "=" splits a line, so "a=b=c" gives key "a" and value "b=c". Lines
        // without "=" are dropped, and a repeated key keeps its last value.
        text.lines().map { it.split("=", limit = 2) }.filter { it.size == 2 }.forEach { values[it[0]] = it[1] }
        // A code without the item that its category's dialog reads first is not a measurement sheet: scanning goes on.
        if (!values.containsKey(FIRST_ITEM[intent.getStringExtra("QR_CAT")])) return
        setResult(RESULT_OK, Intent().putExtra("fukuda_qr_value", values).putExtra("QR_CAT", intent.getStringExtra("QR_CAT")))
        finish()
    }

    companion object {
        /**
         * Only these three categories can end the scan. For any other or missing QR_CAT the lookup
         * yields null, which no parsed key equals.
         */
        private val FIRST_ITEM = mapOf("cavis" to "検査日時", "blood_pressures" to "timestamp", "specimens" to "format")
    }
}
