/*
 * Full-window confirm dialog for the blood-pressure readings passed in the "data" argument.
 * onAttach gets the view-model factory, onCreate prepares the database helper and reads the
 * readings, and onCreateDialog sizes the window, inflates the binding and picks one of three
 * layouts by reading count: none, one, or a pack. OK saves the readings through the view model's
 * use case and dismisses. The close button is shown only when there are no readings.
 */
package jp.welvovan.karte.presentation.ui.devices

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import databinding.DialogMeasurementDataConfirmBinding
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.db.prepare
import di.AppComponentProvider
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.formatDate
import jp.welvovan.karte.presentation.ui.mypage.user_info.dialog.CloseClickListener
import android.view.ViewStub
import android.widget.TextView

/**
 * 測定データ表示 共通ダイアログ
 */
class MeasurementDataConfirmDialogFragment: DialogFragment() {

    companion object {
        const val DEFAULT_FLAG = 0
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Lazy, so the factory set in onAttach exists before first use; the only read is in the OK
     * handler.
     */
    private val viewModel: MeasurementDataConfirmViewModel by lazy {
        ViewModelProvider(this, viewModelFactory)[MeasurementDataConfirmViewModel::class.java]
    }

    /**
     * Set in onCreateDialog and cleared in onDestroyView; the !! uses below rely on onCreateDialog
     * having set it.
     */
    private var binding: DialogMeasurementDataConfirmBinding? = null
    private lateinit var recordedData: MeasurementData

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The factory must be set here, before viewModel is first read.
        viewModelFactory = AppComponentProvider.from(activity).component.viewModelFactoryProvider.get()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dbHelper = DatabaseHelper.getInstance(context)
        dbHelper.prepare()
        // The !! throws if the caller did not put a MeasurementData under "data" in the arguments.
        recordedData = requireArguments().getParcelable<MeasurementData>("data")!!
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialog = super.onCreateDialog(savedInstanceState)
        val inflater = LayoutInflater.from(activity)
        binding = DialogMeasurementDataConfirmBinding.inflate(inflater)

        val window = dialog.window
        // The title feature has to be requested before setContentView below.
        dialog.requestWindowFeature(STYLE_NO_TITLE)

        val point = Point()
        val context = requireContext()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // On API 30 and later the size is the full window bounds minus the top and bottom
        // system-bar insets: 1080x2400 bounds with 80 top and 120 bottom insets give 1080x2200.
        // Older versions use the display size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Modern API (Require minimum API level 30: Android 11.0 (R))
            val windowMetrics = windowManager.currentWindowMetrics
            val bounds = windowMetrics.bounds
            val insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            point.set(bounds.width(), bounds.height() - insets.top - insets.bottom)
        } else {
            windowManager.defaultDisplay.getSize(point)
        }

        window?.apply {
            addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // 背景色を透明にする
            // The window takes the whole computed area, so the dialog spans the screen between the
            // system bars on API 30 and later.
            setLayout(point.x, point.y)
        }

        dialog.setContentView(binding!!.root)

        // 閉じるボタン設定
        binding!!.buttonClose.setOnClickListener(CloseClickListener(this))
        // Close starts hidden; only the empty-data branch shows it, and that branch hides OK
        // instead.
        binding!!.buttonClose.visibility = View.GONE

        // 計測パック表示用レイアウト切替
        when (val recorded = recordedData) {
            is MeasurementData.BloodPressureList -> {
                // With no readings the message replaces the content area.
                if (recorded.data.isEmpty()) {
                    // 取得データなし表示
                    binding!!.textMessage.apply { setText(R.string.measurement_record_noconnect); visibility = View.VISIBLE }
                    binding!!.layoutContent.visibility = View.GONE
                    // 表示切替
                    binding!!.buttonOk.visibility = View.GONE
                    binding!!.buttonClose.visibility = View.VISIBLE
                } else if (recorded.data.size == 1) {
                    // 単品測定表示
                    binding!!.stubMeasurement.apply {
                        // The layout resource and the inflate listener must be set before
                        // inflate(), because the listener fills the views during inflation; a
                        // ViewStub can be inflated only once.
                        viewStub?.layoutResource = R.layout.layout_pulsetender_single_measurement
                        setOnInflateListener(SingleBloodPressureInflateListener(recorded.data, this@MeasurementDataConfirmDialogFragment))
                        viewStub?.inflate()
                    }
                } else {
                    // minByOrNull and maxByOrNull cannot return null here, since this branch has
                    // at least two readings. latestDate and endDate are both formatted from the
                    // newest reading's date.
                    val startDate = formatDate("", recorded.data.minByOrNull { it.date }!!.date)
                    val latestDate = formatDate("", recorded.data.maxByOrNull { it.date }!!.date)
                    val endDate = formatDate("", recorded.data.maxByOrNull { it.date }!!.date)
                    // 計測パック表示
                    binding!!.stubMeasurement.apply {
                        viewStub?.layoutResource = R.layout.layout_pulsetender_measurement
                        setOnInflateListener(BloodPressureListInflateListener(
                            this@MeasurementDataConfirmDialogFragment, latestDate, startDate, endDate, recorded.data)
                        )
                        viewStub?.inflate()
                    }
                }
            }
        }

        // OK ボタンが押下された際のリスナー生成
        binding!!.buttonOk.setOnClickListener(SaveClickListener(this))
        // The dialog has no fragment view, so onViewCreated never runs; only OK or close ends it.
        isCancelable = false

        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding after the view is destroyed stops the fragment from holding the
        // dialog's views.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = false
    }

    /** Sends the confirmed readings (the blood-pressure workers) and closes. */
    private class SaveClickListener(private val fragment: MeasurementDataConfirmDialogFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            (fragment.recordedData as? MeasurementData.BloodPressureList)?.let {
                fragment.viewModel.bloodPressureMeasurementUseCase.saveBloodPressureMeasurement(it)
            }
            fragment.dismiss()
        }
    }

    /** Shows the one reading. */
    private class SingleBloodPressureInflateListener(
        private val data: List<BloodPressure>,
        private val fragment: MeasurementDataConfirmDialogFragment
    ) : ViewStub.OnInflateListener {
        override fun onInflate(stub: ViewStub?, inflated: View) {
            // Only the first reading is shown; this listener is used only when the list holds
            // exactly one.
            val bp = data.first()
            inflated.findViewById<TextView>(R.id.text_date).text = formatDate("", bp.date)
            // The values are passed in the order systolic, diastolic, pulse.
            inflated.findViewById<TextView>(R.id.text_values).text =
                fragment.getString(R.string.measurement_record_values, bp.systolic, bp.diastolic, bp.pulse)
        }
    }

    /** Shows the period, the newest time and the number of the readings. */
    private class BloodPressureListInflateListener(
        private val fragment: MeasurementDataConfirmDialogFragment,
        private val latestDate: String,
        private val startDate: String,
        private val endDate: String,
        private val data: List<BloodPressure>
    ) : ViewStub.OnInflateListener {
        override fun onInflate(stub: ViewStub?, inflated: View) {
            inflated.findViewById<TextView>(R.id.text_period).text =
                fragment.getString(R.string.measurement_record_period, startDate, endDate)
            inflated.findViewById<TextView>(R.id.text_latest).text =
                fragment.getString(R.string.measurement_record_latest, latestDate)
            // The count is the full list size, so a pack of seven readings shows 7.
            inflated.findViewById<TextView>(R.id.text_count).text =
                fragment.getString(R.string.measurement_record_count, data.size)
        }
    }
}
