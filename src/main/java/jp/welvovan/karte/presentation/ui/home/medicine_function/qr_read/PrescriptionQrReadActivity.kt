/*
 * Scans one or more QR codes with a ZXing-based barcode view, gathers each segment's text into
 * qrReadItems by segment number, and hands the full set to the view model once the read count
 * reaches the expected total. Each decode runs through a single-shot callback, so scanning resumes
 * only when onResume or the qrReadCompleted observer calls startScanning again. Two segment
 * formats are accepted, a binary header in the raw bytes or comma-separated text lines, and both
 * share codeParity so every segment of one set must carry the same parity. View model LiveData
 * events drive the loading indicator, the error dialogs and the move to the result screen.
 * onActivityResult clears all scan state unless that screen returned result 1001.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.qr_read

import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.DecodeHintType
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.extensions.observe
import jp.welvovan.karte.extensions.setVisible
import jp.welvovan.karte.models.dialog.AlertMessageModel
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.common.dialog.AuthErrorDialog
import jp.welvovan.karte.presentation.ui.common.dialog.CmnErrorDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.qr_read.dialog.PrescriptionQrReadErrorDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.qr_read.dialog.PrescriptionQrReadRegisteredDialog
import jp.welvovan.karte.presentation.ui.home.medicine_function.qr_result.PrescriptionQrResultActivity
import util.Logger
import di.AppComponentProvider
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DefaultDecoderFactory
import databinding.ActivityPrescriptionQrReadBinding

/**
 * 処方QR読み取り画面
 *
 */
class PrescriptionQrReadActivity :
    BaseActivity(),
    PrescriptionQrReadErrorDialog.OnPrescriptionQrReadErrorListener,
    AuthErrorDialog.OnAuthErrorListener,
    CmnErrorDialog.OnCmnErrorListener,
    PrescriptionQrReadRegisteredDialog.OnPrescriptionQrReadRegisteredListener {
    companion object {
        const val DEFAULT_INDEX: Int = 0
    }

    /**
     * Assigned explicitly in onCreate from the app component, before anything reads viewModel;
     * touching viewModel earlier would throw because this lateinit field is still unset.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Built on first access, which happens when onCreate assigns binding.viewModel after the
     * factory is set.
     */
    private val viewModel by lazy { ViewModelProvider(this, viewModelFactory).get(PrescriptionQrReadViewModel::class.java) }
    lateinit var binding: ActivityPrescriptionQrReadBinding

    /**
     * -1 means no segment has fixed the parity yet; the first segment stores its value and later
     * segments must match it.
     */
    private var codeParity: Long = -1
    /**
     * Set true only in the binary-header branch; the text branch checks it so that a text code is
     * rejected once a binary segment has been read.
     */
    private var parityChecked: Boolean = false
    /**
     * Counts distinct segments accepted; duplicates are caught by key in qrReadItems and never
     * counted.
     */
    private var qrReadCount: Int = 0
    /**
     * Overwritten from each accepted segment's header and stays 0 for a plain code with no header,
     * so the count-equals-total check treats such a scan as complete at once.
     */
    private var qrTotalCount: Int = 0
    /**
     * Keyed by 1-based segment number and passed whole to createPrescriptionDispensingModel.
     */
    private val qrReadItems = HashMap<Int, String>()

    /**
     * アクティビティ生成のイベントコールバックメソッド
     *
     * @param bundle 永続化バンドル
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val appComponent = AppComponentProvider.get(applicationContext).appComponent
        // Must run before the next lines, because binding.viewModel triggers the lazy
        // ViewModelProvider lookup that needs this factory.
        viewModelFactory = appComponent.viewModelFactory.get()
        binding = DataBindingUtil.setContentView<ActivityPrescriptionQrReadBinding>(this, R.layout.activity_prescription_qr_read)
        binding.viewModel = viewModel
        binding.lifecycleOwner = this
        QrReadViewModelInitializer.initialize(viewModel)
        // Any emission clears the loading state and closes the screen.
        observe(viewModel.isProcessing, this) {
            viewModel.loadingEvent.setValue(false)
            finish()
        }
        // true shows the loading indicator and false hides it; most handlers below push false
        // before showing a dialog or navigating.
        observe(viewModel.loadingEvent, this) {
            if (it) {
                showLoading(false)
            } else {
                hideLoading()
            }
        }
        // decodeSingle delivers one result and stops, so each emission here re-arms the scanner.
        observe(viewModel.qrReadCompleted, this) {
            startScanning()
        }
        // Request code 100 is the one onActivityResult checks for the 1001 result.
        observe(viewModel.startActivityEvent, this) {
            viewModel.loadingEvent.setValue(false)
            // 処方内容確認画面遷移
            startActivityForResult(it, 100)
        }
        // The auth error dialog's OK button reaches onAuthError, which logs out and moves to
        // login.
        observe(viewModel.duplicateEvent, this) {
            Logger.w("### 認証エラーの為ログアウトしてログイン画面に遷移 ###")
            viewModel.loadingEvent.setValue(false)
            viewModel.loadingEvent.setValue(false)
            AuthErrorDialog.AuthErrorDialogLauncher.show(supportFragmentManager)
        }
        // A String equal to error_message_4 gets error_message_9 as its button label; any other
        // String and AlertMessageModel get the common OK label, and any other type throws.
        observe(viewModel.errorMessage, this) {
            viewModel.loadingEvent.setValue(false)
            when (it) {
                is AlertMessageModel -> {
                    CmnErrorDialog.CmnErrorDialogLauncher.show(
                        supportFragmentManager,
                        it.message.orEmpty(),
                        getString(R.string.common_button_label_ok),
                        null
                    )
                }

                is String -> {
                    CmnErrorDialog.CmnErrorDialogLauncher.show(
                        supportFragmentManager,
                        it,
                        if (it == getString(R.string.prescription_qr_read_error_message_4)) {
                            getString(R.string.prescription_qr_read_error_message_9)
                        } else {
                            getString(R.string.common_button_label_ok) // それ以外はOKボタンのダイアログ
                        },
                        null
                    )
                }

                else -> throw IllegalStateException("Illegal ArgumentError")
            }
        }
        observe(viewModel.qrDuplicateEvent, this) {
            val manager = supportFragmentManager
            val dialog = PrescriptionQrReadRegisteredDialog()
            dialog.arguments = Bundle()
            // The tag lookup keeps a second copy from stacking while one is already shown.
            if (manager.findFragmentByTag("PrescriptionQrReadRegisteredDialog") == null) {
                dialog.show(manager, "PrescriptionQrReadRegisteredDialog")
            }
        }
        observe(viewModel.errorMessageId, this) {
            val manager = supportFragmentManager
            val dialog = PrescriptionQrReadErrorDialog()
            val arguments = Bundle()
            // The dialog reads its text resource from MESSAGE_RES_KEY; its OK button reaches
            // onQrReadErrorConfirmed, which closes the screen.
            arguments.putInt("MESSAGE_RES_KEY", it)
            dialog.arguments = arguments
            if (manager.findFragmentByTag("PrescriptionQrReadErrorDialog") == null) {
                dialog.show(manager, "PrescriptionQrReadErrorDialog")
            }
        }
    }

    /**
     * onResumeのイベントコールバックメソッド
     */
    override fun onResume() {
        super.onResume()
        // Re-arms decoding on every return to the foreground, since a result consumed earlier has
        // stopped decodeSingle.
        startScanning()
        binding.barcodeView.resume()
        viewModel.trackerUseCase.trackScreen(this, FirebaseAnalyticsScreenType.QR_READ_SCREEN)
    }

    /**
     * onPause のイベントコールバックメソッド
     */
    override fun onPause() {
        super.onPause()
        // Paired with resume in onResume so the camera is released while the screen is not
        // visible.
        binding.barcodeView.pause()
    }

    /**
     * スキャン開始の制御メソッド
     */
    private fun startScanning() {
        binding.barcodeView.barcodeView.resume()
        binding.barcodeView.setStatusText("")

        // TRY_HARDERフラッグを立てる
        val hints = HashMap<DecodeHintType, Any>()
        // TRY_HARDER makes ZXing spend more time per frame in exchange for better detection.
        hints[DecodeHintType.TRY_HARDER] = true

        // QRコード以外の読み取りは無効にする
        val format = DefaultDecoderFactory(listOf(BarcodeFormat.QR_CODE), hints, null, 0)
        binding.barcodeView.barcodeView.decoderFactory = format

        val callback = object : BarcodeCallback {
            override fun possibleResultPoints(list: List<ResultPoint>) {
                // 何もしない
            }

            override fun barcodeResult(barcodeResult: BarcodeResult) {
                val qrReadItems = qrReadItems
                val activity = this@PrescriptionQrReadActivity
                val scanText = barcodeResult.result.text
                if (scanText == null) {
                    // Shows the QR error dialog, whose OK button closes the screen.
                    activity.viewModel.errorMessageId.setValue(R.string.prescription_qr_read_error_message_3)
                } else {
                    Logger.d("### BarcodeResult:[$scanText] ###")
                    val rawBytes = barcodeResult.result.rawBytes
                    Logger.d("### rawBytes[0].toInt() and 0xf0:[${rawBytes[0].toInt() and 0xf0}] ###")
                    // Compares the high nibble of the first raw byte with 3; for example a first
                    // byte of 0x31 takes this binary-header branch.
                    if ((rawBytes[0].toInt() and 0xf0) == (0x30 and 0xf0)) {
                        // パリティチェック
                        val parity = ((rawBytes[1].toInt() shl 4) and 0xf0) or
                            ((rawBytes[2].toInt() shr 4) and 0x0f)
                        // Parity is built from the low nibble of byte 1 as its high nibble and the
                        // high nibble of byte 2 as its low nibble, so bytes 0x15 and 0xA7 give
                        // 0x5A, which is 90.
                        Logger.d("### checkCodeParity:[${activity.codeParity}] codeParity:[$parity] ###")
                        // The first segment fixes the parity; a mismatch shows error_message_5 and
                        // returns without re-arming the scanner.
                        if (activity.codeParity == -1L) {
                            activity.codeParity = parity.toLong()
                            activity.parityChecked = true
                        } else if (activity.codeParity != parity.toLong()) {
                            activity.viewModel.errorMessageId.setValue(R.string.prescription_qr_read_error_message_5)
                            return
                        }
                        // The low nibble of byte 0 plus one is the segment number, so 0x31 gives
                        // segment 2.
                        val currentCode = (rawBytes[0].toInt() and 0x0f) + 1
                        // A segment already in the map is not counted again; the view model is
                        // told to wait and the scan ends here.
                        if (qrReadItems.containsKey(currentCode)) {
                            // 同じQRコードをスキャンしたら、読み取り処理を一時中断
                            activity.binding.isProcessing = true
                            activity.viewModel.waitForQrRead()
                            return
                        } else {
                            activity.binding.isProcessing = false
                        }
                        activity.binding.qrReadCompleted = true
                        qrReadItems[currentCode] = scanText
                        // The high nibble of byte 1 plus one is the total, so 0x15 gives 2; with
                        // segment 2 read first, the count becomes 1 of 2.
                        activity.qrTotalCount = ((rawBytes[1].toInt() shr 4) and 0x0f) + 1
                        ++activity.qrReadCount
                        // Once every segment is in, the header switches to the finished message
                        // and the title is hidden.
                        if (activity.qrReadCount == activity.qrTotalCount) {
                            activity.binding.headerText.setText(R.string.qr_read_message_finish)
                            activity.binding.headerTitle.setVisible(false)
                        }
                        activity.binding.countText = getString(
                            R.string.qr_read_message_count_msg,
                            activity.qrReadCount,
                            activity.qrTotalCount
                        )
                        Logger.d("### currentCode:[$currentCode] qrReadCount:[${activity.qrReadCount}] " +
                            "qrTotalCount:[${activity.qrTotalCount}] ###")
                    } else {
                        // パリティチェック
                        if (activity.parityChecked && activity.codeParity != -1L) {
                            // A text code after a binary segment is rejected with the parity
                            // error.
                            activity.viewModel.errorMessageId.setValue(R.string.prescription_qr_read_error_message_5)
                            return
                        }
                        val items = mutableListOf<List<String>>()
                        // Splits the text into CRLF lines, drops empty ones and splits each line
                        // on commas.
                        scanText.split("\r\n").filter { it.isNotEmpty() }.forEach {
                            items.add(it.split(","))
                        }
                        // Only lines whose first field is "911" and whose third field is above 1
                        // count as segment headers: field 1 is the parity, field 2 the total and
                        // field 3 the segment number, so "911,5,3,2" is segment 2 of 3 with parity
                        // 5; every other line is skipped.
                        items.forEach { list ->
                            if (list[0] == "911" && list[2].toInt() > 1) {
                                Logger.d("### 分割されたQRコード:[$list] ###")
                                val parity = list[1].toLong()
                                Logger.d("### checkCodeParity:[${activity.codeParity}] codeParity:[$parity] ###")
                                if (activity.codeParity == -1L) {
                                    activity.codeParity = parity.toLong()
                                } else if (activity.codeParity != parity) {
                                    activity.viewModel.errorMessageId.setValue(R.string.prescription_qr_read_error_message_5)
                                    // This return leaves barcodeResult itself, because forEach is
                                    // inline and the lambda's return is non-local.
                                    return
                                }
                                val currentCode = list[3].toInt()
                                if (qrReadItems.containsKey(currentCode)) {
                                    // 同じQRコードをスキャンしたら、読み取り処理を一時中断
                                    activity.binding.isProcessing = true
                                    activity.viewModel.waitForQrRead()
                                    return
                                } else {
                                    activity.binding.isProcessing = false
                                }
                                activity.binding.qrReadCompleted = true
                                // Stores the whole scanned text, not just the header line, under
                                // the segment number.
                                qrReadItems[currentCode] = scanText
                                activity.qrTotalCount = list[2].toInt()
                                ++activity.qrReadCount
                                if (activity.qrReadCount == activity.qrTotalCount) {
                                    activity.binding.headerText.setText(R.string.qr_read_message_finish)
                                    activity.binding.headerTitle.setVisible(false)
                                }
                                activity.binding.countText = getString(
                                    R.string.qr_read_message_count_msg,
                                    activity.qrReadCount,
                                    activity.qrTotalCount
                                )
                                Logger.d("### currentCode:[$currentCode] qrReadCount:[${activity.qrReadCount}] " +
                                    "qrTotalCount:[${activity.qrTotalCount}] ###")
                            }
                        }
                        // With no header line the text is stored as segment 1; both counts stay 0,
                        // so the completion check below passes.
                        if (activity.qrTotalCount == 0) {
                            // 分割されたQRのパラメーターがない場合は単一QRコードとみなす
                            qrReadItems[1] = scanText
                        }
                    }
                    // When count equals total, the collected map goes to the view model to build
                    // the prescription model; otherwise the view model is told to wait for the
                    // next segment.
                    if (activity.qrReadCount == activity.qrTotalCount) {
                        // QR2次元バーコードのデータから処方情報を生成
                        viewModel.createPrescriptionDispensingModel(qrReadItems)
                    } else {
                        viewModel.waitForQrRead()
                    }
                }
            }
        }
        // The callback fires for one result only, after which decoding stops until startScanning
        // runs again.
        binding.barcodeView.decodeSingle(callback)
    }

    /**
     * 認証エラーダイアログ - OK押下時イベント
     */
    override fun onAuthError(from: AuthErrorDialog) {
        // Logs out before moving to login.
        viewModel.logout()
        moveToLogin()
    }

    /**
     * 登録済み処方QR読み取りダイアログ - OKボタン押下時イベントコールバックメソッド
     *
     * @param from 既に登録済みの処方QRを読み取った時に使用するダイアログ
     */
    override fun onPrimaryButtonClicked(from: PrescriptionQrReadRegisteredDialog) {
        viewModel.trackEvent(
            Bundle().also {
                it.putString("action", "read_qr_duplicate")
            },
            FirebaseAnalyticsEventType.QR_READ_PROCESS.eventName
        )
       // 処方オブジェクトの強制保存フラッグを設定する
        viewModel.dispensingModel?.apply {
            // Sets the force-save flag on the model before it is passed to the result screen.
            forceSaveFlag = 1
        }

        // 処方内容の確認画面を開く
        val dispensingModel = viewModel.dispensingModel!!
        // Goes through startActivityEvent so that its observer clears loading and starts the
        // result screen with request code 100.
        viewModel.startActivityEvent.setValue(
            Intent(this, PrescriptionQrResultActivity::class.java).also {
                it.putExtra("PRESCRIPTION_MODEL_KEY", dispensingModel)
            }
        )
    }

    /**
     * 登録済み処方QR読み取りダイアログ - キャンセル時イベントコールバックメソッド
     *
     * @param from 既に登録済みの処方QRを読み取った時に使用するダイアログ
     */
    override fun onSecondaryButtonClicked(from: PrescriptionQrReadRegisteredDialog) {
        viewModel.trackEvent(
            Bundle().also {
                it.putString("action", "read_cancel_qr_duplicate")
            },
            FirebaseAnalyticsEventType.QR_READ_PROCESS.eventName
        )
        // 画面を閉じる
        finish()
    }

    /**
     * QR読み取りエラーダイアログ - OKボタン押下イベントコールバックメソッド
     *
     * @param from QR読み取りエラー種別ダイアログ
     */
    override fun onQrReadErrorConfirmed(from: PrescriptionQrReadErrorDialog) {
        // Every QR read error ends the screen.
        finish()
    }

    /**
     * エラーダイアログ - OKボタン押下時イベントコールバックメソッド
     *
     * @param from エラーダイアログ
     */
    override fun onConfirm(from: CmnErrorDialog, showMessage: String?) {
    }
    
    /**
     * QR読み取り画面での Cancel イベント
     */
    override fun onCancel(from: CmnErrorDialog) {
    }

    /**
     * Activity的なイベントメソッド
     *
     * @param requestCode 開始する Intent に提供する識別子
     * @param resultCode end した Activity によって `setResult()` で指定された結果コード
     * @param data 戻されたデータを含むインテント
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 100 returning 1001 passes 1001 back to the caller and closes the screen;
        // any other outcome, back navigation included, starts a fresh scan.
        if (requestCode == 100 && resultCode == 1001) {
            setResult(1001)
            finish()
        } else {
            // 初期化処理
            viewModel.loadingEvent.setValue(false)
            // Clears the parity, counts and segments so that a new set can be scanned; onResume,
            // which runs after this callback, re-arms the scanner.
            codeParity = -1
            parityChecked = false
            qrReadCount = 0
            qrTotalCount = 0
            qrReadItems.clear()
            // Dropping the model means an old prescription cannot be reused by the
            // registered-prescription dialog.
            viewModel.dispensingModel = null
            binding.isProcessing = false
            binding.qrReadCompleted = false
            binding.headerText.setText(R.string.qr_read_message_default)
            binding.headerTitle.setVisible(true)
            // Applies the binding changes at once instead of on the next frame.
            binding.executePendingBindings()
        }
    }
}
