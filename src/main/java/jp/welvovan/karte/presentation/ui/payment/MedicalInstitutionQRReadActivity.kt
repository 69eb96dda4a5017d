/*
 * Scans one QR code with the camera, looks up the facility it names through the view model, and
 * opens the facility info screen marked as reached from payment. onCreate connects the view
 * model's events to UI reactions before it starts the scanner: navigation, an auth-error dialog, a
 * maintenance dialog and a plain message dialog. Decoding is single-shot, so onResume sets the
 * scanner up again each time the screen returns, and onPause pauses the camera. When the
 * auth-error dialog reports back, the activity logs out and then moves to login.
 */
package jp.welvovan.karte.presentation.ui.payment

import android.app.AlertDialog
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.DecodeHintType
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DefaultDecoderFactory
import databinding.ActivityMedicalInstitutionQrReadBinding
import di.AppComponentProvider
import util.CancelClickListener
import util.CmnDialogHelper
import util.DialogPositiveListener
import util.Logger
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.observeValue
import jp.welvovan.karte.models.dialog.AlertMessageModel
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.common.dialog.AuthErrorDialog
import jp.welvovan.karte.presentation.ui.medical_institution.MedicalInstitutionInfoActivity
import jp.welvovan.karte.presentation.ui.medical_institution.MedicalInstitutionInfoParams

class MedicalInstitutionQRReadActivity : BaseActivity(),
    AuthErrorDialog.OnAuthErrorListener {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    lateinit var binding: ActivityMedicalInstitutionQrReadBinding

    /**
     * The view model is created lazily because viewModelFactory is only assigned in onCreate.
     * Touching viewModel before that assignment would read an uninitialized lateinit property.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(MedicalInstitutionQRReadViewModel::class.java)
    }

    private fun setupBarcodeScanner() {
        val barcodeScannerView = binding.barcodeScanner
        // Clears the status text shown over the camera preview.
        binding.barcodeScanner.setStatusText("")
        val formats: MutableList<BarcodeFormat> = ArrayList()
        formats.add(BarcodeFormat.QR_CODE)

        val result: MutableMap<DecodeHintType, Any> = java.util.HashMap()
        // TRY_HARDER asks ZXing to spend more effort per frame, trading speed for accuracy.
        result[DecodeHintType.TRY_HARDER] = java.lang.Boolean.TRUE
        val factory = DefaultDecoderFactory(formats)
        factory.createDecoder(result)
        barcodeScannerView.setDecoderFactory(factory)

        // decodeSingle delivers at most one result and then stops decoding. That is why onResume
        // calls this setup again.
        barcodeScannerView.decodeSingle(object : BarcodeCallback {
            override fun possibleResultPoints(list: List<ResultPoint>) {} // Unused

            override fun barcodeResult(barcodeResult: BarcodeResult) {
                val qrData: String? = barcodeResult.text
                // The error dialog is built for every result but is shown only when the decoded
                // text is null.
                val dialog = androidx.appcompat.app.AlertDialog.Builder(this@MedicalInstitutionQRReadActivity)
                    .setTitle(R.string.error)
                    .setMessage(R.string.med_inst_qr_error)
                    .setPositiveButton(R.string.ok, QrErrorDialogClickListener(this@MedicalInstitutionQRReadActivity))
                if (qrData == null) {
                    dialog.show()
                } else {
                    // Non-null text is passed to the view model, and the lookup result arrives
                    // later through the facility observer.
                    viewModel.getFacility(applicationContext, qrData)
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appComponent = AppComponentProvider.from(applicationContext)
        // The factory must be assigned here, before the first access to viewModel on the next
        // lines.
        viewModelFactory = appComponent.viewModelFactoryProvider.get()
        binding = DataBindingUtil.setContentView(this, R.layout.activity_medical_institution_qr_read)

        viewModel.facility.observeValue(this) {
            // Each facility is flagged as coming from a QR scan before the info screen is opened
            // with the FromPayment params.
            it.setFromQR(true)
            startActivity(MedicalInstitutionInfoActivity.createIntent(this, it, MedicalInstitutionInfoParams.FromPayment))
        }

        viewModel.duplicateEvent.observeValue(this) {
            Logger.debug("### 認証エラーの為ログアウトしてログイン画面に遷移 ###")
            AuthErrorDialog.show(supportFragmentManager)
        }

        viewModel.retryEvent.observeValue(this) {
            // Maintenance notice; this screen closes once it is confirmed
            CmnDialogHelper.showDialog(
                this,
                R.string.dialog_payment_maintenance_title,
                getString(R.string.dialog_payment_maintenance_message)
            ) { isPositive, _ ->
                if (isPositive) finish()
            }
        }

        viewModel.errorMessage.observeValue(this) {
            // Any value that is not an AlertMessageModel makes error() throw IllegalStateException
            // and crash the screen.
            if (it !is AlertMessageModel) {
                error("Illegal ArgumentError".toString())
            }
            // A null message still shows a dialog, just with empty text.
            val message = it.message ?: ""
            // The callback does nothing, so closing or cancelling the dialog only dismisses it.
            val callback: (Boolean, Boolean, Boolean) -> Unit = { _, _, _ -> }
            AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.close, DialogPositiveListener(callback))
                .setOnCancelListener(CancelClickListener(callback))
                .show()
        }

        // The scanner starts only after all observers are registered, so a quick result already
        // has listeners.
        setupBarcodeScanner()

        binding.button.setOnClickListener(ButtonClickListener(this))
    }

    override fun onPause() {
        super.onPause()
        binding.barcodeScanner.pause()
    }

    override fun onResume() {
        super.onResume()
        // decodeSingle is re-armed on every resume. On first launch this runs right after the
        // setup in onCreate, so the setup happens twice.
        setupBarcodeScanner()
        binding.barcodeScanner.resume()
    }

    override fun onAuthError(from: AuthErrorDialog) {
        // The session is logged out before moving to the login screen.
        viewModel.logout()
        moveToLogin()
    }
}
