/*
 * Shows a grid of blood pressure readings: two rows of decimal values and three rows of integer
 * values, each with systolic, diastolic and pulse cells. The layout is inflated into the view
 * once, at construction. Callers fill a row through one of the set methods, which pass every value
 * through formatDecimal or formatInteger, so a null shows as an empty cell. clearValues blanks all
 * fifteen cells, while each set method overwrites only its own row, so clearing first is how a
 * caller drops rows it does not refill.
 */
package jp.welvovan.karte.ui.others

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.GridLayout
import databinding.TableBloodPressureBinding as BloodPressureDataTableBinding

class BloodPressureDataTable @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GridLayout(context, attrs, defStyleAttr) {
    /**
     * Inflated with attachToParent true, so the table's cells become children of this GridLayout
     * itself rather than of a separate root.
     */
    val binding: BloodPressureDataTableBinding =
        BloodPressureDataTableBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Returns two decimal places through String.format with the default locale, e.g. 120.456 gives
     * "120.46". Null and NaN both give an empty string, so a missing reading leaves its cell
     * blank.
     */
    fun formatDecimal(decimal: Double?): String {
        decimal?.let {
            return if (!it.isNaN()) {
                String.format("%.02f", it)
            } else {
                ""
            }
        } ?: run {
            return ""
        }
    }

    /**
     * Null gives an empty string; any other value, including 0 or a negative, is printed as is,
     * e.g. 72 gives "72".
     */
    fun formatInteger(decimal: Int?): String {
        decimal?.let {
            return it.toString()
        } ?: run {
            return ""
        }
    }

    fun clearValues() {
        binding.decimalRowOneSystolic.setText("")
        binding.decimalRowOneDiastolic.setText("")
        binding.decimalRowOnePulse.setText("")
        binding.integerRowTwoSystolic.setText("")
        binding.integerRowTwoDiastolic.setText("")
        binding.integerRowTwoPulse.setText("")
        binding.integerRowThreeSystolic.setText("")
        binding.integerRowThreeDiastolic.setText("")
        binding.integerRowThreePulse.setText("")
        binding.decimalRowTwoSystolic.setText("")
        binding.decimalRowTwoDiastolic.setText("")
        binding.decimalRowTwoPulse.setText("")
        binding.integerRowOneSystolic.setText("")
        binding.integerRowOneDiastolic.setText("")
        binding.integerRowOnePulse.setText("")
    }

    fun setDecimalRowOne(
        systolic: Double?,
        diastolic: Double?,
        pulse: Double?
    ) {
        binding.decimalRowOneSystolic.setText(formatDecimal(systolic))
        binding.decimalRowOneDiastolic.setText(formatDecimal(diastolic))
        binding.decimalRowOnePulse.setText(formatDecimal(pulse))
    }

    fun setDecimalRowTwo(
        systolic: Double?,
        diastolic: Double?,
        pulse: Double?
    ) {
        binding.decimalRowTwoSystolic.setText(formatDecimal(systolic))
        binding.decimalRowTwoDiastolic.setText(formatDecimal(diastolic))
        binding.decimalRowTwoPulse.setText(formatDecimal(pulse))
    }

    fun setIntegerRowOne(
        systolic: Int?,
        diastolic: Int?,
        pulse: Int?
    ) {
        binding.integerRowOneSystolic.setText(formatInteger(systolic))
        binding.integerRowOneDiastolic.setText(formatInteger(diastolic))
        binding.integerRowOnePulse.setText(formatInteger(pulse))
    }

    fun setIntegerRowTwo(
        systolic: Int?,
        diastolic: Int?,
        pulse: Int?
    ) {
        binding.integerRowTwoSystolic.setText(formatInteger(systolic))
        binding.integerRowTwoDiastolic.setText(formatInteger(diastolic))
        binding.integerRowTwoPulse.setText(formatInteger(pulse))
    }

    fun setIntegerRowThree(
        systolic: Int?,
        diastolic: Int?,
        pulse: Int?
    ) {
        binding.integerRowThreeSystolic.setText(formatInteger(systolic))
        binding.integerRowThreeDiastolic.setText(formatInteger(diastolic))
        binding.integerRowThreePulse.setText(formatInteger(pulse))
    }
}
