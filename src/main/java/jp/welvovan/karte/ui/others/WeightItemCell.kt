/*
 * A list cell showing one weight entry's time and value. Its button is wired at construction to a
 * click listener that is given this cell and the number 1.
 */
package jp.welvovan.karte.ui.others

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import databinding.ItemWeightCellBinding as WeightItemCellBinding
import jp.welvovan.karte.viewmodel.WeightViewModel
import listener.WeightItemCellClickListener

class WeightItemCell @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = DEFAULT_FLAGS
) : LinearLayout(context, attrs, defStyle) {

    private val binding: WeightItemCellBinding = WeightItemCellBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        binding.weightEntryDisplayButton.setOnClickListener(WeightItemCellClickListener(this, 1))
    }

    fun setData(weightData: WeightViewModel.WeightData) {
        // A missing time clears the field rather than leaving text from an earlier bind.
        binding.weightTime.text = weightData.weight_time ?: ""
        val weight = weightData.weight
        // A null weight shows the --.-- placeholder, which keeps the two-decimal shape; e.g. 65.5
        // shows as 65.50.
        val value = if (weight != null)
            "%.02f".format(weight.toDouble())
        else
            "--.--"
        binding.weightValue.text = value
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
