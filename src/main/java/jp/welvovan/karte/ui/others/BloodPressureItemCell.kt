/*
 * Shows one blood pressure reading as a list cell: time, systolic, diastolic, pulse, a device
 * label and a heart icon chosen from the ihb value. setData fills every field from a
 * BloodPressureViewModel.BloodPressureData, and clearValues puts the placeholders back. reset and
 * showError touch only the background, the device text and the two indicators. A tap on the
 * clickArea child is forwarded to this cell's own performClick, so a click listener set on the
 * cell fires for it.
 */
package jp.welvovan.karte.ui.others

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import databinding.ItemBloodPressureCellBinding as BloodPressureItemCellBinding
import jp.welvovan.karte.viewmodel.BloodPressureViewModel
import util.HexUtil

class BloodPressureItemCell @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    val binding: BloodPressureItemCellBinding =
        BloodPressureItemCellBinding.inflate(LayoutInflater.from(context), this, true)

    companion object {
        const val DEFAULT_VALUE = 0
    }

    init {
        with(binding) {
            tagView.setText(tag.toString())
            clickArea.setOnClickListener { this@BloodPressureItemCell.performClick() }
        }
    }

    fun showError(errorMessage: String?) {
        setBackgroundColor(ContextCompat.getColor(context, 2131100060))
        if (errorMessage == null) {
            binding.deviceView.setText(HexUtil.formatDeviceSid(errorMessage))
            binding.deviceIndicator.setVisibility(View.VISIBLE)
        } else {
            binding.errorIndicator.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Undoes the error state: it restores the background and device text and hides both
     * indicators. INVISIBLE keeps their space, so the row layout does not shift when they toggle.
     */
    fun reset() {
        setBackgroundColor(ContextCompat.getColor(context, 2131099735))
        binding.deviceView.setText(context.getString(2131821500))
        binding.errorIndicator.setVisibility(View.INVISIBLE)
        binding.deviceIndicator.setVisibility(View.INVISIBLE)
    }

    /**
     * These placeholders match setData's fallbacks: "-" for each value, and the same heart icon
     * setData uses when ihb is null or negative.
     */
    fun clearValues() {
        binding.timeView.setText("")
        binding.systolicView.setText("-")
        binding.diastolicView.setText("-")
        binding.pulseView.setText("-")
        binding.deviceView.setText("")
        val iconHeart = binding.heartIcon
        iconHeart.setImageDrawable(ContextCompat.getDrawable(context, 2131231076))
    }

    fun setData(bloodPressureData: BloodPressureViewModel.BloodPressureData) {

        var systolicText: String? = null
        var diastolicText: String? = null
        bloodPressureData.blood_pressure_systolic?.let {
            systolicText = it.toString()
        }
        bloodPressureData.blood_pressure_diastolic?.let {
            diastolicText = it.toString()
        }

        var pulseText: String? = null
        bloodPressureData.pulse?.let {
            pulseText = it.toString()
        }
        // The time is blanked when all three values are null, so a reading with no data shows only
        // dashes. For example, a time of "08:00" with null systolic, diastolic and pulse still
        // shows an empty time.
        var timeText = bloodPressureData.blood_pressure_time ?: ""
        if (bloodPressureData.blood_pressure_systolic == null &&
            bloodPressureData.blood_pressure_diastolic == null &&
            bloodPressureData.pulse == null
        ) {
            timeText = ""
        }

        binding.systolicView.setText(String.format("%s", systolicText ?: "-"))
        binding.diastolicView.setText(String.format("%s", diastolicText ?: "-"))
        binding.pulseView.setText(pulseText ?: "-")
        binding.deviceView.setText(HexUtil.formatDeviceSid(bloodPressureData.device_sid))
        binding.timeView.setText(timeText)

        //以下、脈拍の色変更
        val ihb = bloodPressureData.ihb
        // Icon choice: ihb 0 gives one icon and ihb of 1 or more gives another. A negative or null
        // ihb falls back to the same icon that clearValues sets.
        ihb?.let {
            if (it == 0) { //ihbが0の場合
                val iconHeartOffIhb = binding.heartIcon
                iconHeartOffIhb.setImageDrawable(
                    ContextCompat.getDrawable(iconHeartOffIhb.context, 2131231075)
                )
            } else if (it > 0) { //ihbが1以上の場合
                val iconHeartIhb = binding.heartIcon
                iconHeartIhb.setImageDrawable(
                    ContextCompat.getDrawable(iconHeartIhb.context, 2131231074)
                )
            } else { //ihbがマイナスの場合
                val iconHeart = binding.heartIcon
                iconHeart.setImageDrawable(
                    ContextCompat.getDrawable(iconHeart.context, 2131231076)
                )
            }
        } ?: run { //もしもihbがnull
            val iconHeart = binding.heartIcon
            iconHeart.setImageDrawable(
                ContextCompat.getDrawable(iconHeart.context, 2131231076)
            )
        }
    }
}
