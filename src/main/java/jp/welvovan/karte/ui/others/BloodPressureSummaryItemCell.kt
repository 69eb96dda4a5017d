/*
 * Shows one summary row of blood pressure statistics, with a title and systolic, diastolic and
 * pulse columns, for a kind chosen from BloodPressureSummaryItemCellType. setSummaryType sets the
 * title and placeholder values for a kind before data exists. setData later replaces them with
 * values from a BloodPressureSummaryDetailData and formats each kind its own way: one decimal
 * place for Average and StandardDeviation, whole numbers for Max, Min and MeasurementCount, and
 * only the pulse column for Ihb. Titles come from string resources read through
 * KarteApplication.getInstance(), so the application object must exist before either method runs.
 */
package jp.welvovan.karte.ui.others

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import databinding.ItemBloodPressureSummaryCellBinding as BloodPressureSummaryItemCellBinding
import java.math.BigDecimal
import java.text.DecimalFormat
import jp.welvovan.karte.KarteApplication
import jp.welvovan.karte.viewmodel.BloodPressureViewModel

class BloodPressureSummaryItemCell @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    val binding: BloodPressureSummaryItemCellBinding =
        BloodPressureSummaryItemCellBinding.inflate(
            LayoutInflater.from(context),
            this,
            true
        )

    /**
     * Picks which statistic the row shows; setSummaryType and setData both branch on it, so a new
     * kind needs a branch in each to be displayed.
     */
    enum class BloodPressureSummaryItemCellType {
        Average,
        Max,
        Min,
        StandardDeviation,
        MeasurementCount,
        Ihb
    }

    /**
     * The placeholders follow the later formatting: "0.0" for Average, "0" for Max, Min and
     * MeasurementCount, and "-" for StandardDeviation and Ihb. The Ihb branch writes no pulse
     * text; setData puts it.ihb there.
     */
    fun setSummaryType(type: BloodPressureSummaryItemCellType) {
        val application = KarteApplication.getInstance()
        when (type) {
            BloodPressureSummaryItemCellType.Average -> {
                binding.titleView.setText(application.getString(2131820623))
                binding.systolicView.setText("0.0")
                binding.diastolicView.setText("0.0")
                binding.pulseView.setText("0.0")
            }
            BloodPressureSummaryItemCellType.Max -> {
                binding.titleView.setText(application.getString(2131821116))
                binding.systolicView.setText("0")
                binding.diastolicView.setText("0")
                binding.pulseView.setText("0")
            }
            BloodPressureSummaryItemCellType.Min -> {
                binding.titleView.setText(application.getString(2131821208))
                binding.systolicView.setText("0")
                binding.diastolicView.setText("0")
                binding.pulseView.setText("0")
            }
            BloodPressureSummaryItemCellType.StandardDeviation -> {
                binding.titleView.setText(
                    application.getString(2131821796)
                )
                binding.systolicView.setText("-")
                binding.diastolicView.setText("-")
                binding.pulseView.setText("-")
            }
            BloodPressureSummaryItemCellType.MeasurementCount -> {
                binding.titleView.setText(
                    application.getString(2131821515)
                )
                binding.systolicView.setText("0")
                binding.diastolicView.setText("0")
                binding.pulseView.setText("0")
            }
            BloodPressureSummaryItemCellType.Ihb -> {
                binding.titleView.setText(application.getString(2131821139))
                binding.systolicView.setText("-")
                binding.diastolicView.setText("-")
            }
        }
    }

    fun setData(bloodPressureSummaryDetailData: BloodPressureViewModel.BloodPressureSummaryDetailData) {
        val application = KarteApplication.getInstance()
        // The pattern "0.0" always prints exactly one digit after the separator and at least one
        // before it, so 120 prints "120.0" and 0.05 after rounding prints "0.1".
        val decimalFormatter = DecimalFormat("0.0")
        bloodPressureSummaryDetailData.let {
            with(binding) {
                when (it.type) {
                    BloodPressureSummaryItemCellType.Average -> {
                        this.titleView.setText(
                            application.getString(2131820623)
                        )
                        // The value goes through toString into BigDecimal, so the decimal text is
                        // what gets rounded. With ROUND_HALF_UP, 120.25 becomes 120.3, whereas
                        // HALF_EVEN, DecimalFormat's own default, would give 120.2.
                        this.systolicView.setText(
                            decimalFormatter.format(
                                BigDecimal(
                                    it.blood_pressure_systolic.toString()
                                ).setScale(1, BigDecimal.ROUND_HALF_UP)
                            )
                        )
                        this.diastolicView.setText(
                            decimalFormatter.format(
                                BigDecimal(
                                    it.blood_pressure_diastolic.toString()
                                ).setScale(1, BigDecimal.ROUND_HALF_UP)
                            )
                        )
                        this.pulseView.setText(
                            decimalFormatter.format(
                                BigDecimal(it.pulse.toString()).setScale(
                                    1, BigDecimal.ROUND_HALF_UP
                                )
                            )
                        )
                    }
                    BloodPressureSummaryItemCellType.Max -> {
                        this.titleView.setText(application.getString(2131821116))
                        // toInt drops any fraction toward zero rather than rounding, e.g. 135.9
                        // shows "135", not "136".
                        this.systolicView.setText(it.blood_pressure_systolic.toInt().toString())
                        this.diastolicView.setText(it.blood_pressure_diastolic.toInt().toString())
                        this.pulseView.setText(it.pulse.toInt().toString())
                    }
                    BloodPressureSummaryItemCellType.Min -> {
                        this.titleView.setText(application.getString(2131821208))
                        this.systolicView.setText(it.blood_pressure_systolic.toInt().toString())
                        this.diastolicView.setText(it.blood_pressure_diastolic.toInt().toString())
                        this.pulseView.setText(it.pulse.toInt().toString())
                    }
                    BloodPressureSummaryItemCellType.StandardDeviation -> {
                        this.titleView.setText(
                            application.getString(2131821796)
                        )
                        // Any negative value shows "-" instead of a number, matching the
                        // StandardDeviation placeholder from setSummaryType. Zero and above are
                        // rounded as for Average, e.g. 8.45 gives "8.5".
                        this.systolicView.setText(
                            if (it.blood_pressure_systolic < 0) "-" else decimalFormatter.format(
                                BigDecimal(
                                    it.blood_pressure_systolic.toString()
                                ).setScale(1, BigDecimal.ROUND_HALF_UP)
                            )
                        )
                        this.diastolicView.setText(
                            if (it.blood_pressure_diastolic < 0) "-" else decimalFormatter.format(
                                BigDecimal(
                                    it.blood_pressure_diastolic.toString()
                                ).setScale(1, BigDecimal.ROUND_HALF_UP)
                            )
                        )
                        this.pulseView.setText(
                            if (it.pulse < 0) "-" else decimalFormatter.format(
                                BigDecimal(it.pulse.toString()).setScale(
                                    1, BigDecimal.ROUND_HALF_UP
                                )
                            )
                        )
                    }
                    BloodPressureSummaryItemCellType.MeasurementCount -> {
                        this.titleView.setText(
                            application.getString(2131821515)
                        )
                        // Counts also go through toInt, so a count of 14.0 shows "14" rather than
                        // "14.0".
                        this.systolicView.setText(it.blood_pressure_systolic.toInt().toString())
                        this.diastolicView.setText(it.blood_pressure_diastolic.toInt().toString())
                        this.pulseView.setText(it.pulse.toInt().toString())
                    }
                    BloodPressureSummaryItemCellType.Ihb -> {
                        this.titleView.setText(application.getString(2131821139))
                        // Only the pulse column changes here, and ihb is printed with plain
                        // toString. Systolic and diastolic keep their "-" placeholders if
                        // setSummaryType ran first.
                        this.pulseView.setText(it.ihb.toString())
                    }
                }
            }
        }
    }
}
