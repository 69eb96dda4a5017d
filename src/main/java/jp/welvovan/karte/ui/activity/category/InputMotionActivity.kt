/*
 * Edits one day's activity figures: steps, distance, calories and medium walking time. onCreate
 * prefills each field from intent extras, marks out-of-range prefills with the disabled color, and
 * attaches input filters and text watchers. pressRegister then reads the fields back, collects
 * every range error into one alert dialog, and stops if the network is down. Otherwise it returns
 * result code 101 with the id, the date and only the fields that were filled in, and finishes.
 */
package jp.welvovan.karte.ui.activity.category

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import databinding.ActivityInputMotionBinding as InputMotionBinding
import inputfilter.DecimalDigitsInputFilter
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.getRootView
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.ui.fragment.dialog.AlertDialogFragment
import jp.welvovan.karte.utils.NetworkUtils
import listener.DecimalTextWatcher
import listener.IntegerTextWatcher
import listener.NavigationBackClickListener
import util.DateFormatter
import util.ToastHelper

class InputMotionActivity : BaseActivity() {
    lateinit var binding: InputMotionBinding

    /**
     * These are marker defaults for extras lookups. A missing key yields the marker, and the field
     * then stays blank. UNSET_STEP also marks a missing walking time, and UNSET_DISTANCE a missing
     * calorie.
     */
    @JvmField val UNSET_STEP = -1
    @JvmField val UNSET_DISTANCE = -1f
    /**
     * These are inclusive upper bounds. Every lower bound is 0. The same limits drive the prefill
     * coloring, the text watchers and the checks in pressRegister.
     */
    @JvmField val MAX_STEP = 99999
    @JvmField val MAX_DISTANCE = 99.9f
    @JvmField val MAX_CALORIE = 9999.9f
    @JvmField val MAX_WALKING_TIME = 9999f

    companion object {
        const val NO_VALUE = 0
    }

    /**
     * Valid values get the normal date text color and invalid ones the disabled color, so an
     * out-of-range prefill stands out without being cleared.
     */
    fun getTextColor(isValid: Boolean): Int {
        val colorId = if (isValid) R.color.textColor_calendar_date
        else R.color.textColor_calendar_date_disabled
        return ContextCompat.getColor(this, colorId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_input_motion)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationIcon(R.drawable.ic_navigation_back)
        binding.toolbarTitle.text = getString(R.string.label_for_motion)
        binding.toolbar.setNavigationIcon(R.drawable.ic_navigation_back)
        binding.toolbar.setNavigationOnClickListener(NavigationBackClickListener(this))

        // The bundle is asserted non-null, so launching this screen without extras throws here.
        val extras = intent.extras!!
        binding.dateText.text = DateFormatter.format(extras.getString(("key_date")))

        // Example: a step extra of 120000 is still shown as "120000", but in the disabled color
        // because it is above 99999.
        val step = extras.getInt("key_step", UNSET_STEP)

        if (step != UNSET_STEP) {
            binding.editTextForStep.setText(step.toString())
            val isValid = (0..MAX_STEP).contains(step)
            binding.editTextForStep.setTextColor(getTextColor(isValid))
        }
        // The filter is installed before setText, so the prefilled text passes through it as well.
        binding.editTextForDistance.setFilters(arrayOf(DecimalDigitsInputFilter(2, 1)))
        val distance = extras.getFloat("key_distance", UNSET_DISTANCE)

        if (distance != UNSET_DISTANCE) {
            binding.editTextForDistance.setText(distance.toString())
            val isValid = (0f..MAX_DISTANCE).contains(distance)
            binding.editTextForDistance.setTextColor(getTextColor(isValid))
        }
        binding.editTextForCalorie.setFilters(arrayOf(DecimalDigitsInputFilter(4, 1)))
        val calorie = extras.getFloat("key_calorie", UNSET_DISTANCE)

        if (calorie != UNSET_DISTANCE) {
            binding.editTextForCalorie.setText(calorie.toString())
            val isValid = (0f..MAX_CALORIE).contains(calorie)
            binding.editTextForCalorie.setTextColor(getTextColor(isValid))
        }
        // Walking time comes in as an Int but is range-checked as a Float against 9999.
        val walkingTime = extras.getInt("key_medium_walking_time", UNSET_STEP)

        if (walkingTime != UNSET_STEP) {
            binding.editTextForMediumWalkingTime.setText(walkingTime.toString())
            val isValid = (0f..MAX_WALKING_TIME).contains(walkingTime.toFloat())
            binding.editTextForMediumWalkingTime.setTextColor(getTextColor(isValid))
        }
        // Formatting with "%s" leaves each hint identical to its string resource.
        binding.editTextForStep.hint = "%s".format(getString(R.string.step_hint))
        binding.editTextForDistance.hint = "%s".format(getString(R.string.distance_hint))
        binding.editTextForCalorie.hint = "%s".format(getString(R.string.calorie_hint))
        binding.editTextForMediumWalkingTime.hint = "%s".format(getString(R.string.walkingTime_hint))

        // The watchers are added after the prefills, so the initial setText calls do not reach
        // them.
        binding.editTextForStep.addTextChangedListener(IntegerTextWatcher(
                NO_VALUE, MAX_STEP, binding.editTextForStep, this))
        binding.editTextForDistance.addTextChangedListener(DecimalTextWatcher(
                binding.editTextForDistance, MAX_DISTANCE, this))
        binding.editTextForCalorie.addTextChangedListener(DecimalTextWatcher(
                binding.editTextForCalorie, MAX_CALORIE, this))
        // MAX_WALKING_TIME.toInt() gives 9999 for the integer watcher.
        binding.editTextForMediumWalkingTime.addTextChangedListener(IntegerTextWatcher(
                NO_VALUE, MAX_WALKING_TIME.toInt(), binding.editTextForMediumWalkingTime, this))

        // If the key is missing this is false, and the button reads "save" instead of "change".
        val isAlreadyEdited = extras.getBoolean("key_motion_already_edited")
        val buttonStringId = if (isAlreadyEdited) R.string.change else R.string.save
        binding.registerButton.text = getString(buttonStringId)
    }

    fun pressRegister(v: View?) {
        // An empty field becomes null, meaning "not entered". It skips validation and is left out
        // of the result instead of being sent as 0. A lone dot is no number and is refused as out
        // of range.
        val step = binding.editTextForStep.text.toString().let { if (it == "") null else it.toInt() }
        val distance = binding.editTextForDistance.text.toString().let { if (it == "") null else it.toFloatOrNull() ?: -1f }
        // Example: "120.5" parses to 120.5, which is above 99.9, so it is reported below even
        // though a distance would pass.
        val calorie = binding.editTextForCalorie.text.toString().let { if (it == "") null else it.toFloatOrNull() ?: -1f }
        val walkingTime = binding.editTextForMediumWalkingTime.text.toString().let { if (it == "") null else it.toInt() }

        // Errors are collected rather than returned on the first one, so the dialog lists every
        // bad field, one per line.
        val errorMessages = mutableListOf<String>()

        val isInvalidStep = step != null && !(0..MAX_STEP).contains(step)
        val isInvalidDistance = distance != null && !(0f..MAX_DISTANCE).contains(distance)
        val isInvalidCalorie = calorie != null && !(0f..MAX_CALORIE).contains(calorie)
        val isInvalidWalkingTime = walkingTime != null && !(0f..MAX_WALKING_TIME).contains(walkingTime.toFloat())

        if (isInvalidStep) {
            errorMessages.add(getString(R.string.erro_wrong_input_number_with_units, getString(R.string.step), 0, MAX_STEP))
        }

        if (isInvalidDistance) {
            errorMessages.add(getString(R.string.error_wrong_input_decimal_point_number_with_units, getString(R.string.distance), 0, MAX_DISTANCE))
        }

        if (isInvalidCalorie) {
            errorMessages.add(getString(R.string.error_wrong_input_decimal_point_number_with_units, getString(R.string.calorie), 0, MAX_CALORIE))
        }
        if (isInvalidWalkingTime) {
            errorMessages.add(getString(R.string.erro_wrong_input_number_with_units, getString(R.string.walkingTime), 0F, MAX_WALKING_TIME))
        }

        // Range errors are reported before the network is checked, so an offline user still sees
        // input problems first.
        if (errorMessages.isNotEmpty()) {
            val errorMessage = errorMessages.joinToString("\n")

            val fragment = AlertDialogFragment().apply {
                title = this@InputMotionActivity.getString(R.string.can_not_register)
                message = errorMessage
            }
            fragment.show(supportFragmentManager, AlertDialogFragment::class.java.simpleName)
            return
        }

        // When offline, a toast is shown if a root view is found. No result is set and the screen
        // stays open for another try.
        if (!NetworkUtils.isNetworkConnect(this)) {
            val rootView = getRootView()
            if (rootView != null) {
                ToastHelper.show(rootView)
            }
            return
        }

        // The id and date are copied from the incoming extras so the caller can match the result
        // to the record it opened. Fields left empty are omitted rather than sent as 0.
        setResult(101, Intent().apply {
            val extras = intent.extras!!
            putExtra("key_id", extras.getInt("key_id"))
            putExtra("key_date", extras.getString("key_date"))

            if (step != null) {
                putExtra("key_step", step)
            }
            if (distance != null) {
                putExtra("key_distance", distance)
            }
            if (calorie != null) {
                putExtra("key_calorie", calorie)
            }
            if (walkingTime != null) {
                putExtra("key_medium_walking_time", walkingTime)
            }
        })
        // finish comes after setResult so the caller receives code 101 along with this data.
        finish()
    }
}
