/*
 * Lets the user enter or edit one blood-pressure reading (systolic, diastolic, pulse, irregular
 * heartbeat and time) for a date and slot given in the launching Intent's extras, then hands it
 * back to the caller. onCreate reads those extras to build the header and prefill the fields. It
 * then chooses between a read-only irregular-heartbeat label and a yes/no spinner, and attaches
 * RangeTextWatchers that recolour values outside their bounds. pressedRegister checks the time
 * against key_validate_time and the values against the same bounds. Problems are shown together in
 * one dialog; otherwise the values go into a result Intent with code 101 and the activity
 * finishes. The result carries an empty key_sid whenever the time or any value differs from what
 * was passed in.
 */
package jp.welvovan.karte.presentation.ui.home.blood_pressure.register

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import util.Logger
import jp.welvovan.karte.extensions.showNetworkErrorDialog
import jp.welvovan.karte.utils.NetworkUtils
import databinding.ActivityBloodPressureRegisterBinding2 as ActivityBloodPressureRegisterBinding
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import jp.welvovan.karte.R
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.ui.fragment.dialog.AlertDialogFragment
import android.app.TimePickerDialog
import android.text.Editable
import android.text.TextWatcher
import org.threeten.bp.LocalDateTime

class BloodPressureRegisterActivity : BaseActivity() {

    companion object {

        const val DEFAULT_INDEX = 0

        /**
         * Gives the current local time as zero-padded 24-hour HH:mm, so 9:05 becomes "09:05". This
         * is the format that the time picker listener and pressedRegister split on ':'.
         */
        fun currentTimeString(): String {
            val cal = Calendar.getInstance()
            cal.setTime(Date())
            return String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE))
        }

        /**
         * An empty field gives null, which pressedRegister treats as not entered. Any other text
         * goes through toInt, so it must parse as an Int or a NumberFormatException is thrown.
         */
        val EditText.intOrNull: Int?
            get() = text.toString().let { str ->
                if (str == "") {
                    null
                } else {
                    str.toInt()
                }
            }
    }

    /**
     * Assigned in onCreate. pressedRegister and the watchers read it, so neither may run before
     * onCreate.
     */
    lateinit var binding: ActivityBloodPressureRegisterBinding

    /**
     * Maps an in-range flag to a text colour: true gives bv_grey_1 and false gives bv_warm_orange.
     * Used both for prefilled values and by RangeTextWatcher while typing.
     */
    fun Boolean.getValidityColor(): Int {
        return if (this) {
            ContextCompat.getColor(this@BloodPressureRegisterActivity, R.color.bv_grey_1)
        } else {
            ContextCompat.getColor(this@BloodPressureRegisterActivity, R.color.bv_warm_orange)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView<ActivityBloodPressureRegisterBinding>(this, R.layout.activity_blood_pressure_register)
        val topAppBar = binding.toolbar
        setSupportActionBar(topAppBar)

        // Get a support ActionBar corresponding to this toolbar
        val ab = supportActionBar

        ab?.setDisplayShowTitleEnabled(false)
        ab?.setDisplayHomeAsUpEnabled(true)
        topAppBar.setNavigationIcon(R.drawable.ic_back_black)

        val titleText = getString(R.string.title_bloodpressure_register)
        binding.titleText.setText(titleText)

        topAppBar.setNavigationIcon(R.drawable.ic_back_black)

        // リスナーの設定
        val listener = View.OnClickListener { finish() }
        // The back arrow finishes the activity without calling setResult.
        topAppBar.setNavigationOnClickListener(listener)

        // インテントからパラメータを取り出す
        val bundle = intent.extras
        // The extras must exist and carry key_date as yyyy-MM-dd and key_class. Otherwise the !!
        // here, at the date parse or at the class check throws.
        val dateText = bundle!!.getString("key_date")
        val bpClass = bundle.getString("key_class")

        val dailyIndex = bundle.getInt("key_index")
        // -1 marks a value not yet recorded. Such fields stay empty and uncoloured. When all three
        // are -1, the time label falls back to the current time.
        val systolic = bundle.getInt("key_systolic", -1)
        val diastolic = bundle.getInt("key_diastolic", -1)
        val pulse = bundle.getInt("key_pulse", -1)
        // Defaults to 0 when absent. Only its sign is used for the display below.
        val ihb = bundle.getInt("key_ihb")
        val timeText = bundle.getString("key_time", "")!!
        val sid = bundle.getString("key_sid")
        var alreadyEdited = bundle.getBoolean("key_blood_pressurealready_edited")

        // 見出し部分の文字列生成
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(dateText!!)
        val calendar = Calendar.getInstance()
        calendar.time = date
        // Calendar's DAY_OF_WEEK is mapped to a one-character Japanese weekday. Sunday is the
        // value left to the else branch.
        val weekDay = when (calendar.get(Calendar.DAY_OF_WEEK)) {
            Calendar.MONDAY -> "月"
            Calendar.TUESDAY -> "火"
            Calendar.WEDNESDAY -> "水"
            Calendar.THURSDAY -> "木"
            Calendar.FRIDAY -> "金"
            Calendar.SATURDAY -> "土"
            else -> "日"
        }
        val dateLabel = SimpleDateFormat("yyyy年M月d日", Locale.getDefault()).format(date) + "(" + weekDay + ")"

        var bpClassLabel = ""
        // "1" selects the visit label and "2" the home label. Any other class leaves the label
        // empty.
        if (bpClass!! == "1") {
            bpClassLabel = getString(R.string.blood_pressure_class_visit)
        } else if (bpClass == "2") {
            bpClassLabel = getString(R.string.blood_pressure_class_home)
        }

        var bpIndexLabel = ""
        // Index 1 adds the morning label and 2 the evening label. The same value 1 selects the
        // at-or-before time rule in pressedRegister.
        if (dailyIndex == 1) {
            bpIndexLabel = getString(R.string.blood_pressure_index_morning)
        } else if (dailyIndex == 2) {
            bpIndexLabel = getString(R.string.blood_pressure_index_evening)
        }

        // The date label, a space, then the class and index labels joined with no separator
        // between them.
        val titleText2 = String.format("%s %s", dateLabel, bpClassLabel + bpIndexLabel)
        binding.headerText.setText(titleText2)

        if (systolic != -1) {
            binding.systolicEdit.setText(systolic.toString())
            // 0 until 300 is 0..299, matching the hint, the watcher and pressedRegister's check. A
            // prefilled 300 is shown orange.
            val range2 = 0 until 300
            binding.systolicEdit.setTextColor((systolic in range2).getValidityColor())
        }
        if (diastolic != -1) {
            binding.diastolicEdit.setText(diastolic.toString())
            // 0 until 200 is 0..199, the diastolic bounds used throughout.
            val range2 = 0 until 200
            binding.diastolicEdit.setTextColor((diastolic in range2).getValidityColor())
        }
        if (pulse != -1) {
            binding.pulseEdit.setText(pulse.toString())
            // 20 until 181 is 20..180. A prefilled pulse of 19 or 181 is shown orange.
            val range2 = 20 until 181
            binding.pulseEdit.setTextColor((pulse in range2).getValidityColor())
        }

        // Reduces key_ihb to its sign, so 3 becomes 1, -2 becomes -1 and 0 stays 0. The resulting
        // string is also the key the spinner is matched against.
        var irregularHeartBeat = 0
        if (ihb > 0) {
            irregularHeartBeat = 1
        } else if (ihb < 0) {
            irregularHeartBeat = -1
        }

        // Readings whose sid starts with this prefix get a read-only label instead of the spinner.
        // In that case pressedRegister returns key_ihb from the extras unchanged.
        if (sid != null && sid.startsWith("android.aandd.")) {
            // 不整脈有無
            val irregularHeartBeatText =
                if (irregularHeartBeat < 0) {
                    getString(R.string.none)
                } else if (irregularHeartBeat == 0) {
                    getString(R.string.noItIsNot)
                } else if (irregularHeartBeat > 0) {
                    getString(R.string.yesItIs)
                } else {
                    ""
                }

            findViewById<android.widget.TextView>(R.id.irb_label).visibility = View.VISIBLE
            binding.irbText.visibility = View.VISIBLE
            binding.irbText.setText(irregularHeartBeatText)

            binding.irbSpinner.visibility = View.GONE
        } else {
            // スピナーUIを使用
            binding.irbText.visibility = View.GONE
            val context = applicationContext
            val sets = ArrayList<Pair<String, String>>()
            // array_yes_no is a typed array of string-array resources. Each entry's first item
            // becomes the pair's key and its second item the shown text. Entries whose resource id
            // is 0 are skipped.
            val typedArray = context.resources.obtainTypedArray(R.array.array_yes_no)
            val length = typedArray.length()
            val arrays = arrayOfNulls<Array<String>>(length)
            for (i in 0 until length) {
                val resourceId = typedArray.getResourceId(i, 0)
                if (resourceId > 0) {
                    arrays[i] = context.resources.getStringArray(resourceId)
                    arrays[i]?.let { sets.add(Pair(it[0], it[1])) }
                }
            }
            // Releases the TypedArray. This must come after the last getResourceId call.
            typedArray.recycle()
            val adapter = PairSpinnerAdapter(this, sets)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            binding.irbSpinner.adapter = adapter

            // selectionを設定
            val key = irregularHeartBeat.toString()
            // Picks the first entry whose key equals the sign string, case-sensitively. For
            // example, ihb -2 looks for "-1". If nothing matches, the first entry stays selected.
            var initialSelection = 0
            for (i in 0 until adapter.count) {
                val pair = adapter.getItem(i)!!
                val k = pair.first
                if (k.equals(key, false)) {
                    initialSelection = i
                    break
                }
            }
            binding.irbSpinner.setSelection(initialSelection)

            binding.irbSpinner.visibility = View.VISIBLE
        }
        // タイムラベルの設定
        if (timeText.isNotEmpty()) {
            // timeTextが空でない場合

            if (systolic != -1 || diastolic != -1 || pulse != -1) {
                // すでに少なくとも1項目表示されている場合
                binding.timeText.setText(timeText)
            } else {
                // 項目が空の場合
                binding.timeText.setText(currentTimeString())
            }
        } else {
            // timeTextが空の場合
            binding.timeText.setText(currentTimeString())
        }
        // The label holds key_time only when that string is non-empty and at least one value was
        // prefilled; otherwise it holds the current time. The picker opens at the label's HH:mm in
        // 24-hour mode and writes the chosen time back zero-padded, which keeps the label
        // splittable on ':'.
        val listener2 = View.OnClickListener {
            val parts = binding.timeText.text.split(":")
            TimePickerDialog(this, { _, hour, minute ->
                binding.timeText.setText(String.format("%02d:%02d", hour, minute))
            }, parts[0].toInt(), parts[1].toInt(), true).show()
        }
        binding.timeText.setOnClickListener(listener2)

        // 血圧情報のHintを設定
        binding.systolicEdit.hint = String.format("%d-%d %s", 0, 299, getString(R.string.blood_pressure_app__mmhg_unit))
        binding.diastolicEdit.hint = String.format("%d-%d %s", 0, 199, getString(R.string.blood_pressure_app__mmhg_unit))
        binding.pulseEdit.hint = String.format("%d-%d %s", 20, 180, getString(R.string.blood_pressure_app__ppm_unit))

        // 血圧情報のリスナ登録
        binding.systolicEdit.addTextChangedListener(RangeTextWatcher(0, 299, binding.systolicEdit, this))
        // These bounds match the hints and the checks in pressedRegister, so the field colour and
        // the dialog messages agree.
        binding.diastolicEdit.addTextChangedListener(RangeTextWatcher(0, 199, binding.diastolicEdit, this))
        binding.pulseEdit.addTextChangedListener(RangeTextWatcher(20, 180, binding.pulseEdit, this))

        // すでに登録されているかどうかによって帰ってくるボタンのラベルを変更
        binding.registerButton.text = getString(if (alreadyEdited) R.string.comment_register_update else R.string.comment_register_register)
    }

    /**
     * Validates the form. It either shows every problem in one dialog or, when there are none and
     * the network is reachable, returns the reading to the caller. The View argument is not read.
     */
    fun pressedRegister(v: View?) {
        val binding = this.binding

        // 血圧情報取得
        val systolic = binding.systolicEdit.intOrNull
        val diastolic = binding.diastolicEdit.intOrNull
        val pulse = binding.pulseEdit.intOrNull

        /* 入力値チェック */
        val alertMessages = ArrayList<String>()
        // 登録時間が基準時刻の範囲内かをチェック
        val timeAlertMessage: String? = run {
            // If the extras are null or key_date or key_validate_time is missing, the time check
            // yields null and adds no message. A missing key_index reads as 0, which falls into
            // the non-morning branch.
            val dailyIndex = intent.extras?.getInt("key_index") ?: return@run null
            val dateText = intent.extras?.getString("key_date") ?: return@run null
            val validateTime = intent.extras?.getString("key_validate_time") ?: return@run null
            Logger.debug("### date:[$dateText] validateTime:[$validateTime] ###")
            // The date is split as yyyy-MM-dd, and the validate time and the time label as HH:mm.
            // Both times are placed on the same date before they are compared.
            val dateParts = dateText.split("-")
            val validateParts = validateTime.split(":")
            val validateLocalDateTime = LocalDateTime.of(
                    dateParts[0].toInt(),
                    dateParts[1].toInt(),
                    dateParts[2].toInt(),
                    validateParts[0].toInt(),
                    validateParts[1].toInt())
            val timeParts = binding.timeText.text.split(":")
            val registerLocalDateTime = LocalDateTime.of(
                    dateParts[0].toInt(),
                    dateParts[1].toInt(),
                    dateParts[2].toInt(),
                    timeParts[0].toInt(),
                    timeParts[1].toInt())
            Logger.debug("### validateLocalDateTime:[$validateLocalDateTime] registerLocalDateTime:[$registerLocalDateTime] ###")
            // Morning (index 1) accepts times at or before the validate time; any other index
            // accepts times at or after it. For example, with a validate time of 10:00, a morning
            // reading at 10:30 gets the morning error, while an evening reading at 10:30 passes.
            if (dailyIndex == 1) {
                if (!registerLocalDateTime.isEqual(validateLocalDateTime) && !registerLocalDateTime.isBefore(validateLocalDateTime)) {
                    getString(R.string.blood_pressure_time_error_morning)
                } else {
                    null
                }
            } else {
                if (!registerLocalDateTime.isEqual(validateLocalDateTime) && !registerLocalDateTime.isAfter(validateLocalDateTime)) {
                    getString(R.string.blood_pressure_time_error_other)
                } else {
                    null
                }
            }
        }
        if (timeAlertMessage != null) {
            alertMessages.add(timeAlertMessage)
        }

        var systolicIsError = false
        var systolicIsRequired = false
        // A blank field sets the Required flag, and a number outside 0..299 sets the Error flag.
        // Diastolic below uses 0..199 the same way.
        if (systolic != null) {
            if (systolic < 0 || systolic > 299) {
                systolicIsError = true
            }
        } else {
            systolicIsRequired = true
        }
        var diastolicIsError = false
        var diastolicIsRequired = false
        if (diastolic != null) {
            if (diastolic < 0 || diastolic > 199) {
                diastolicIsError = true
            }
        } else {
            diastolicIsRequired = true
        }
        // エラー・必須メッセージを追加
        if (!systolicIsRequired || !diastolicIsRequired) {
            // These messages are added only when at least one of systolic or diastolic was
            // entered. If both are blank, no blood-pressure message is produced; if one is blank,
            // its empty-field message is added.
            if (systolicIsError) {
                alertMessages.add(getString(R.string.binding_format_error, getString(R.string.blood_pressure_app__systolic), 0, 299))
            }
            if (systolicIsRequired) {
                alertMessages.add(getString(R.string.blood_pressure_app__empty_systolic_error))
            }
            if (diastolicIsError) {
                alertMessages.add(getString(R.string.binding_format_error, getString(R.string.blood_pressure_app__diastolic), 0, 199))
            }
            if (diastolicIsRequired) {
                alertMessages.add(getString(R.string.blood_pressure_app__empty_diastolic_error))
            }
            if (!systolicIsError && !systolicIsRequired && !diastolicIsError && !diastolicIsRequired) {
                // Reached only when both values are present and in range, so the !! cannot throw.
                // Systolic below diastolic (for example 80 against 90) is an error, while equal
                // values pass.
                if (systolic!! < diastolic!!) {
                    alertMessages.add(getString(R.string.blood_pressure_app__systolic_upper_error))
                }
            }
        }
        // Pulse is optional. A blank field gives false; otherwise any value outside 20..180 is an
        // error.
        val pulseIsError = pulse?.let { it < 20 || it > 180 } ?: false
        if (pulseIsError) {
            alertMessages.add(getString(R.string.binding_format_error,
                    getString(R.string.blood_pressure_app__pulse), 20, 180))
        }
        // 不整脈有無
        val irregularHeartBeat =
                if (binding.irbSpinner.visibility == View.VISIBLE) {
                    // With the spinner shown, the selected pair's key is parsed with toInt.
                    // Otherwise the original key_ihb is passed through without being reduced to
                    // its sign.
                    val pair = binding.irbSpinner.selectedItem as Pair<String, String>
                    pair.first.toInt()
                } else {
                    val bundle = intent.extras
                    bundle!!.getInt("key_ihb")
                }

        // Any message blocks saving. All messages are joined one per line into a single dialog.
        if (alertMessages.isNotEmpty()) {

            // アラート表示
            val alertText = alertMessages.joinToString("\n")

            // ダイアログ表示
            val df = AlertDialogFragment().apply {
                title = this@BloodPressureRegisterActivity.getString(R.string.profile_register_alert)
                message = alertText
            }

            df.show(supportFragmentManager, AlertDialogFragment::class.java.simpleName)
        } else {
            // The network check runs only after validation passes. When offline, a dialog is
            // shown, no result is set and the activity stays open.
            if (!NetworkUtils.isNetworkConnect(this@BloodPressureRegisterActivity)) {
                showNetworkErrorDialog(this@BloodPressureRegisterActivity)
                return
            }
            val timeText = binding.timeText.text.toString()
            val resultIntent = Intent()
            // Date, class and index are copied from the launching extras so that the caller can
            // tell which slot was edited.
            resultIntent.putExtra("key_date", intent.extras!!.getString("key_date"))
            resultIntent.putExtra("key_class", intent.extras!!.getString("key_class"))
            resultIntent.putExtra("key_index", intent.extras!!.getInt("key_index"))
            resultIntent.putExtra("key_time", timeText)
            // Blank fields are left out of the result instead of being written, so getInt with a
            // -1 default reads them as -1, just like the launch extras.
            if (systolic != null) {
                resultIntent.putExtra("key_systolic", systolic)
            }
            if (diastolic != null) {
                resultIntent.putExtra("key_diastolic", diastolic)
            }
            if (pulse != null) {
                resultIntent.putExtra("key_pulse", pulse)
            }
            resultIntent.putExtra("key_ihb", irregularHeartBeat)

            // 値が変更された場合はsidをクリア
            val oldExtras = intent.extras!!
            // Compares the launch extras with the result. A different time, a different systolic,
            // diastolic or pulse, or a change in whether ihb is positive puts an empty key_sid;
            // otherwise key_sid is not put at all. For example, pulse 70 → 72 clears the sid, but
            // ihb 0 → -1 does not, since neither value is above 0.
            val newExtras = resultIntent.extras!!
            val oldTime = oldExtras.getString("key_time", "")
            val newTime = newExtras.getString("key_time", "")
            if (oldTime != null && oldTime != newTime) {
                resultIntent.putExtra("key_sid", "")
            } else if (oldExtras.getInt("key_systolic", -1) != newExtras.getInt("key_systolic", -1)) {
                resultIntent.putExtra("key_sid", "")
            } else if (oldExtras.getInt("key_diastolic", -1) != newExtras.getInt("key_diastolic", -1)) {
                resultIntent.putExtra("key_sid", "")
            } else if (oldExtras.getInt("key_pulse", -1) != newExtras.getInt("key_pulse", -1)) {
                resultIntent.putExtra("key_sid", "")
            } else if ((oldExtras.getInt("key_ihb", -1) > 0) != (newExtras.getInt("key_ihb", -1) > 0)) {
                resultIntent.putExtra("key_sid", "")
            }
            // This is the only setResult call in the class. Code 101 together with the intent
            // built above reaches the caller.
            setResult(101, resultIntent)
            finish()
        }
    }

    /**
     * Holds key/text pairs and shows only the text. The closed spinner right-aligns it and the
     * drop-down list centres it, while selectedItem still returns the whole pair for
     * pressedRegister.
     */
    inner class PairSpinnerAdapter(context: Context, pairs: ArrayList<Pair<String, String>>) :
            ArrayAdapter<Pair<String, String>>(context, android.R.layout.simple_spinner_item, pairs) {

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            // The cast assumes the drop-down layout set in onCreate, simple_spinner_dropdown_item,
            // inflates a TextView; getView below makes the same assumption for
            // simple_spinner_item.
            val textView = super.getDropDownView(position, convertView, parent) as TextView
            val pair = getItem(position)!!
            textView.text = pair.second
            textView.gravity = Gravity.CENTER
            return textView
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val textView = super.getView(position, convertView, parent) as TextView
            val pair = getItem(position)!!
            textView.text = pair.second
            textView.gravity = Gravity.RIGHT
            return textView
        }
    }

    /** Colours a reading field by whether its value is within min..max. */
    inner class RangeTextWatcher(private val min: Int, private val max: Int, private val edit: EditText, activity: BloodPressureRegisterActivity) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        /**
         * Text that does not parse, including an empty field, returns early and keeps the previous
         * colour. For example, typing 300 in systolic with bounds 0..299 turns the text orange,
         * and deleting back to 30 turns it grey again.
         */
        override fun afterTextChanged(s: Editable?) {
            val value = s.toString().toIntOrNull() ?: return
            edit.setTextColor((value in min..max).getValidityColor())
        }
    }

    interface InputBloodPressureDialogFragmentListener
}
