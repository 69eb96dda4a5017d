/*
 * A grid of weight statistics whose setters each format one value into its own bound text field.
 */
package jp.welvovan.karte.ui.others

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.GridLayout
import databinding.TableWeightBinding as WeightDataTableBinding

class WeightDataTable @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : GridLayout(context, attrs, defStyle) {
    private val binding: WeightDataTableBinding = WeightDataTableBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Null and NaN both become an empty string; any other value gets two decimals in the default
     * locale, e.g. 3.14159 gives 3.14.
     */
    fun formatValue(value: Double?): String {
        value?.takeIf { !it.isNaN() }?.let { return "%.02f".format(it) }
        return ""
    }
    fun setAverageValues(value: Double?) { binding.avgValue.text = formatValue(value) }

    fun setMaxValues(value: Double?) { binding.maxValue.text = formatValue(value) }

    fun setMinValues(value: Double?) { binding.minValue.text = formatValue(value) }

    fun setSDValues(value: Double?) { binding.sdValue.text = formatValue(value) }

    /**
     * The count is an integer, so it is shown unformatted, and null clears the field.
     */
    fun setCountValues(value: Int?) { binding.countValue.text = value?.toString() ?: "" }
}
