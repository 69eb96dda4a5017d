/*
 * Loads the current patient's profile from the database helper, lets the user edit family and
 * given name, height, birthday and sex, and allows saving only when every field passes its check
 * and something has changed. onCreate copies the stored values into the view model's
 * oldPatientData and currentPatientData, fills the views and then attaches the watchers and
 * listeners. Each watcher writes a flag into fieldValidity and calls updateSaveButton. Once no
 * flag is false, updateSaveButton copies the views into currentPatientData and compares it with
 * oldPatientData. Save opens a non-cancelable update dialog, whose callbacks store the returned
 * profile or show a snackbar and then dismiss it.
 */
package jp.welvovan.karte.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.google.android.material.snackbar.Snackbar
import jp.welvovan.karte.db.DatabaseHelper as KarteDatabaseHelper
import databinding.ActivityAccountSettingsBinding as AccountSettingsBinding
import dialog.UserDataUpdateDialogFragment
import inputfilter.DecimalDigitsInputFilter
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import util.truncateToDay
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.rootView
import jp.welvovan.karte.models.UserModel
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.ui.fragment.dialog.UserDataUpdateDialogFragmentCallback
import jp.welvovan.karte.viewmodel.AccountSettingsViewModel

/**
 * Implements the update dialog's callback, so the dialog can hand back the server response
 * (onUserDataResponse) or report that it closed (onDialogClosed).
 */
class AccountSettingsActivity : BaseActivity(), UserDataUpdateDialogFragmentCallback {

    /**
     * Keys of fieldValidity, one per profile item that the save button depends on.
     */
    enum class UserData {
        FamilyName,
        GivenName,
        Height,
        Weight,
        Birthday,
        Sex
    }

    /**
     * Set to this in onCreate and used to resolve colours and strings in validateBirthdate and
     * onDialogClosed.
     */
    private lateinit var context: AccountSettingsActivity
    lateinit var model: AccountSettingsViewModel

    /**
     * Taken from the "Argument_Account_Type" extra. Only the value 1 matters here: it chooses the
     * prompt text for the account name when neither a nickname nor an email is stored.
     */
    private var accountType: Int = NONE
    private lateinit var dbHelper: KarteDatabaseHelper
    private lateinit var binding: AccountSettingsBinding

    private val MIN_YEAR = 1900
    /**
     * Set to the current calendar year in onCreate, which runs before any birthday check. Until
     * then it is -1, so MIN_YEAR..maxYear would be empty.
     */
    private var maxYear = -1
    private val MIN_MONTH = 1
    private val MAX_MONTH = 12
    private val MIN_DAY = 1
    /**
     * Recomputed by each birthday check that reaches the month-length step; it is the upper bound
     * for the day.
     */
    private var daysInMonth = -1
    private val MAX_DAY = 31

    // The dot is the separator whatever the device locale, as the height field takes only a dot.
    private val decimalFormat = DecimalFormat("#,##0.###", DecimalFormatSymbols.getInstance(Locale.US)).apply { isDecimalSeparatorAlwaysShown = false }

    /**
     * Save stays disabled while any value is false. Every entry starts false except Weight, and
     * onCreate sets the others to true when the stored value is present and valid.
     */
    val fieldValidity =
        linkedMapOf(
            UserData.FamilyName to false,
            UserData.GivenName to false,
            UserData.Height to false,
            UserData.Weight to true, // the screen has no weight field; the stored weight is sent back as it is
            UserData.Birthday to false,
            UserData.Sex to false
        )

    /**
     * Accepts any non-empty text. TextUtils.isEmpty is true only for null or zero length, so a
     * single space counts as valid.
     */
    private inner class UserDataTextWatcher(targetUserData: UserData) : TextWatcher {

        private val userData: UserData = targetUserData

        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
            fieldValidity[userData] = !TextUtils.isEmpty(charSequence)
            updateSaveButton()
        }

        override fun afterTextChanged(editable: Editable) {}
    }

    /**
     * Validates the height text on every change, so the flag always reflects the current contents.
     */
    private inner class NumericTextWatcher(targetUserData: UserData) : TextWatcher {

        private val userData: UserData = targetUserData

        private val maxIntegerDigits: Int = 3
        private val maxFractionDigits: Int = 1
        private val rangeCheckEnabled: Boolean = true
        override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            var validates = !TextUtils.isEmpty(sequence)
            if (rangeCheckEnabled) {
                // The text must parse as a float within 30 to 300. For example, "175.5" passes,
                // "25" is below the range, and "." or "abc" give null and fail.
                if (validates && sequence!!.toString().toFloatOrNull().let { it == null || it < 30f || 300f < it }) {
                    validates = false
                }
            }
            if (validates) {
                // After the range check, it limits the digits on each side of the dot. "170.5"
                // gives pieces "170" and "5" and passes, while "170.25" has two fraction digits
                // and fails.
                val dotPieces = sequence!!.split(".")
                validates = dotPieces[0].length <= maxIntegerDigits
                    && (dotPieces.size != 2 || dotPieces[1].length <= maxFractionDigits)
            }
            fieldValidity[userData] = validates
            updateSaveButton()
        }

        override fun afterTextChanged(editable: Editable?) {}
    }

    /**
     * The year, month and day watchers below all re-read every birthday field. A change to one
     * part can change whether the others are valid; for example, day 29 depends on both the month
     * and the year.
     */
    private inner class BirthdateFieldWatcher : TextWatcher {
        override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {
            val yearStr = binding.yearEdit.text.toString()
            val monthStr = binding.monthEdit.text.toString()
            val dayStr = binding.dayEdit.text.toString()
            validateBirthdate(yearStr, monthStr, dayStr)
        }
        override fun afterTextChanged(editable: Editable) {}
    }

    private inner class BirthdateMonthWatcher : TextWatcher {
        override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {
            val yearStr = binding.yearEdit.text.toString()
            val monthStr = binding.monthEdit.text.toString()
            val dayStr = binding.dayEdit.text.toString()
            validateBirthdate(yearStr, monthStr, dayStr)
        }
        override fun afterTextChanged(editable: Editable) {}
    }

    private inner class BirthdateDayWatcher : TextWatcher {
        override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {
            val yearStr = binding.yearEdit.text.toString()
            val monthStr = binding.monthEdit.text.toString()
            val dayStr = binding.dayEdit.text.toString()
            validateBirthdate(yearStr, monthStr, dayStr)
        }
        override fun afterTextChanged(editable: Editable) {}
    }

    /**
     * The order matters. oldPatientData must exist before the views are filled, maxYear must be
     * set before the birthday check, and the text watchers are attached last so that the setText
     * calls do not fire them. That is why the flags are set directly here.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        binding = DataBindingUtil.setContentView<AccountSettingsBinding>(this, R.layout.activity_acount_settings)
        context = this

        accountType = intent.getIntExtra("Argument_Account_Type", NONE)

        dbHelper = KarteDatabaseHelper.getInstance(this)
        model = AccountSettingsViewModel()

        val patientId = dbHelper.getCurrentPatientId()
        val user = AccountSettingsViewModel.Companion.UserData(
            dbHelper.getNameFamily(patientId),
            dbHelper.getNameGiven(patientId),
            dbHelper.getBirthday(patientId),
            dbHelper.getSex(patientId)
        )
        model.oldPatientData = AccountSettingsViewModel.Companion.Patient(
            dbHelper.getHeight(patientId),
            dbHelper.getWeight(patientId),
            user
        )
        // currentPatientData starts equal to the loaded data, so updateSaveButton keeps save
        // disabled until an edit makes them differ.
        model.currentPatientData = model.oldPatientData.copy()

        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.apply {
            setNavigationIcon(2131230840)
            setNavigationOnClickListener(NavigationClickListener(this@AccountSettingsActivity))
        }

        // Precedence for the account name: nickname, then email, then a prompt for account type 1,
        // else blank.
        val aliasName = dbHelper.getUserNickname(dbHelper.getCurrentPatientId())
        val emailAddress = dbHelper.getEmail(dbHelper.getCurrentPatientId())
        if (!TextUtils.isEmpty(aliasName)) {
            binding.accountNameView.text = aliasName
        } else if (!TextUtils.isEmpty(emailAddress)) {
            binding.accountNameView.text = emailAddress
        } else {
            if (accountType == 1) {
                val accountNamePrompt = getString(2131820582)
                binding.accountNameView.text = accountNamePrompt
            } else {
                binding.accountNameView.text = ""
            }
        }

        binding.dayEdit.setImeOptions(EditorInfo.IME_ACTION_DONE)

        val cal = Calendar.getInstance()
        maxYear = cal.get(Calendar.YEAR)

        val familyName = model.oldPatientData.user.name_family
        if (familyName != null) {
            binding.familyNameEdit.setText(familyName, TextView.BufferType.NORMAL)
            if (!TextUtils.isEmpty(familyName)) {
                fieldValidity[UserData.FamilyName] = true
            }
        }
        val givenName = model.oldPatientData.user.name_given
        if (givenName != null) {
            binding.givenNameEdit.setText(givenName, TextView.BufferType.NORMAL)
            if (!TextUtils.isEmpty(givenName)) {
                fieldValidity[UserData.GivenName] = true
            }
        }
        val height = model.oldPatientData.height
        // A null height leaves the field empty and the flag false. 170.0 is shown as "170"; the
        // pattern drops a trailing zero fraction.
        val heightStr = height?.let { decimalFormat.format(it) }
        binding.heightEdit.setText(heightStr, TextView.BufferType.NORMAL)
        if (!TextUtils.isEmpty(heightStr)) {
            fieldValidity[UserData.Height] = true
        }
        val birthday = model.oldPatientData.user.birthday
        if (birthday != null) {
            // The stored birthday is read as yyyy-MM-dd, and ParseException is not caught here.
            // For "1985-03-07", the fields get "1985", "3" (Calendar.MONTH is zero-based, hence
            // the +1) and "7".
            val birthdayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val cal = Calendar.getInstance()
            cal.time = birthdayFormat.parse(birthday)
            val year = cal.get(Calendar.YEAR).toString()
            binding.yearEdit.setText(year, TextView.BufferType.NORMAL)
            val month = (cal.get(Calendar.MONTH) + 1).toString()
            binding.monthEdit.setText(month, TextView.BufferType.NORMAL)
            val day = cal.get(Calendar.DAY_OF_MONTH).toString()
            binding.dayEdit.setText(day, TextView.BufferType.NORMAL)
            // Called directly because the birthday watchers are not attached yet.
            validateBirthdate(year, month, day)
        }
        val sex = model.oldPatientData.user.sex
        if (sex != null) {
            // Codes 1 and 2 each check one radio button. Any other value leaves both unchecked and
            // the Sex flag false.
            when (sex) {
                1 -> {
                    binding.radioGroupSex.check(R.id.sex_male)
                    fieldValidity[UserData.Sex] = true
                }
                2 -> {
                    binding.radioGroupSex.check(R.id.sex_female)
                    fieldValidity[UserData.Sex] = true
                }
            }
        }

        // Sets the initial button state. With all fields valid and nothing edited, old and current
        // data are equal, so the button stays disabled.
        updateSaveButton()

        binding.yearInputLayout.setOnTouchListener(YearTouchListener(this))
        binding.monthInputLayout.setOnTouchListener(MonthTouchListener(this))
        binding.dayInputLayout.setOnTouchListener(DayTouchListener(this))

        binding.saveButton.setOnClickListener(
            View.OnClickListener {
                // Disabling the button first stops a second tap from adding another update dialog.
                // commitAllowingStateLoss still commits if the activity state has already been
                // saved.
                binding.saveButton.isEnabled = false
                val updateDialog = UserDataUpdateDialogFragment.newInstance()
                updateDialog.isCancelable = false
                supportFragmentManager.beginTransaction().apply {
                    add(updateDialog, "TAG_USER_DATA_UPDATE_DIALOG")
                }.commitAllowingStateLoss()
            }
        )
        binding.yearEdit.setOnFocusChangeListener(YearFocusListener(this))
        binding.monthEdit.setOnFocusChangeListener(MonthFocusListener(this))
        binding.yearEdit.setOnEditorActionListener(YearEditorActionListener(this))
        binding.monthEdit.setOnClickListener(MonthClickListener(this))
        binding.monthEdit.setOnEditorActionListener(MonthEditorActionListener(this))
        binding.dayEdit.setOnClickListener(DayClickListener(this))
        binding.dayEdit.setOnEditorActionListener(DayEditorActionListener(this))
        binding.radioGroupSex.setOnCheckedChangeListener(SexCheckedChangeListener(this))

        // The input filter acts on keystrokes, while NumericTextWatcher sets the Height flag.
        binding.heightEdit.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(3, 1))
        binding.familyNameEdit.addTextChangedListener(UserDataTextWatcher(UserData.FamilyName))
        binding.givenNameEdit.addTextChangedListener(UserDataTextWatcher(UserData.GivenName))
        binding.heightEdit.addTextChangedListener(NumericTextWatcher(UserData.Height))
        binding.yearEdit.addTextChangedListener(BirthdateFieldWatcher())
        binding.monthEdit.addTextChangedListener(BirthdateMonthWatcher())
        binding.dayEdit.addTextChangedListener(BirthdateDayWatcher())
    }

    /**
     * The toolbar's home item behaves like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Checks the birthday in four stages: each part's range, the day against the real month
     * length, strict parsing, and a future-date check. Every failure clears the Birthday flag,
     * refreshes the button and returns early. One colour marks accepted parts and another marks
     * rejected ones.
     */
    private fun validateBirthdate(yearStr: String, monthStr: String, dayStr: String) {
        val formattedMonthStr = if (!TextUtils.isEmpty(monthStr)) {
            monthStr.padStart(2, '0')
        } else {
            ""
        }
        val formattedDayStr = if (!TextUtils.isEmpty(dayStr)) {
            dayStr.padStart(2, '0')
        } else {
            ""
        }

        var formatIsNotValid = false
        // Years outside MIN_YEAR up to the current year are rejected; for example, 1899 fails.
        if (!TextUtils.isEmpty(yearStr) && yearStr.toInt() in MIN_YEAR..maxYear) {
            binding.yearEdit.setTextColor(ContextCompat.getColor(context, 2131099687))
        } else {
            binding.yearEdit.setTextColor(ContextCompat.getColor(context, 2131100026))
            formatIsNotValid = true
        }
        // The padding does not change the number: "3" becomes "03" and still reads as 3.
        if (!TextUtils.isEmpty(monthStr) && formattedMonthStr.toInt() in MIN_MONTH..MAX_MONTH) {
            binding.monthEdit.setTextColor(ContextCompat.getColor(context, 2131099687))
        } else {
            binding.monthEdit.setTextColor(ContextCompat.getColor(context, 2131100026))
            formatIsNotValid = true
        }
        if (!TextUtils.isEmpty(dayStr) && formattedDayStr.toInt() in MIN_DAY..MAX_DAY) {
            binding.dayEdit.setTextColor(ContextCompat.getColor(context, 2131099687))
        } else {
            binding.dayEdit.setTextColor(ContextCompat.getColor(context, 2131100026))
            formatIsNotValid = true
        }
        if (formatIsNotValid) {
            fieldValidity[UserData.Birthday] = false
            updateSaveButton()
            return
        }

        // 年月から月の最終日を求め、日の範囲を確認する
        val resolvedMonthStr = binding.monthEdit.text.toString()
        // getActualMaximum returns the length of the chosen month, which then replaces MAX_DAY as
        // the upper bound. For example, with daysInMonth 30, day 31 fails here even though it
        // passed the first check.
        val cal = Calendar.getInstance()
        cal.set(Calendar.YEAR, yearStr.toInt())
        cal.set(Calendar.MONTH, resolvedMonthStr.toInt() - 1)
        daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
        if (TextUtils.isEmpty(dayStr) || formattedDayStr.toInt() !in MIN_DAY..daysInMonth) {
            fieldValidity[UserData.Birthday] = false
            binding.dayEdit.setTextColor(ContextCompat.getColor(context, 2131100026))
            updateSaveButton()
            return
        }
        binding.dayEdit.setTextColor(ContextCompat.getColor(context, 2131099687))

        // For "1985", "3" and "7", the digits become "19850307".
        val yyyymmddStr = yearStr + formattedMonthStr + formattedDayStr
        val formatChecker = SimpleDateFormat("", Locale.getDefault())
        // With leniency off, parse throws instead of rolling out-of-range fields over. The caught
        // exception sets formatIsNotValid and takes the early return below.
        formatChecker.isLenient = false
        try {
            // 入力された日付の形式チェックを行う
            formatChecker.parse(yyyymmddStr)
        } catch (e: ParseException) {
            formatIsNotValid = true
        }
        if (formatIsNotValid) {
            binding.dayEdit.setTextColor(ContextCompat.getColor(context, 2131100026))
            fieldValidity[UserData.Birthday] = false
            updateSaveButton()
            return
        }
        var futureDateCheckFailed = false
        var birthday: Date
        // A ParseException at this point is rethrown as a RuntimeException that names the date
        // text, so it ends the call instead of marking the input invalid.
        run {
            val simpleDateFormat = SimpleDateFormat("", Locale.getDefault())
            try {
                birthday = simpleDateFormat.parse(yyyymmddStr)
            } catch (e: ParseException) {
                throw RuntimeException("Illegal format date: $yyyymmddStr")
            }
        }
        val today = Date()
        // Both dates go through truncateToDay before the comparison. A birthday later than today
        // fails, and a birthday of today passes.
        if (truncateToDay(birthday)
                .compareTo(truncateToDay(today)) > 0
        ) {
            futureDateCheckFailed = true
        }
        // A future date marks all three parts, because no single part is at fault.
        if (futureDateCheckFailed) {
            binding.yearEdit.setTextColor(ContextCompat.getColor(context, 2131100026))
            binding.monthEdit.setTextColor(ContextCompat.getColor(context, 2131100026))
            binding.dayEdit.setTextColor(ContextCompat.getColor(context, 2131100026))
            fieldValidity[UserData.Birthday] = false
            updateSaveButton()
        } else {
            binding.yearEdit.setTextColor(ContextCompat.getColor(context, 2131099687))
            binding.monthEdit.setTextColor(ContextCompat.getColor(context, 2131099687))
            binding.dayEdit.setTextColor(ContextCompat.getColor(context, 2131099687))
            fieldValidity[UserData.Birthday] = true
            updateSaveButton()
        }
    }

    /**
     * While any flag is false, it only disables save. Otherwise it rebuilds currentPatientData
     * from the views and enables save only if that differs from oldPatientData.
     */
    fun updateSaveButton() {
        val unchecked = fieldValidity.values.contains(false)

        if (unchecked) {
            binding.saveButton.isEnabled = false
        } else {
            model.currentPatientData.user.name_family = binding.familyNameEdit.text.toString()
            model.currentPatientData.user.name_given = binding.givenNameEdit.text.toString()

            model.currentPatientData.height = binding.heightEdit.text.toString().toFloat()

            // Each part is zero-padded before it is stored; for example, year "985" becomes "0985"
            // and month "3" becomes "03".
            val yearStr = binding.yearEdit.text.toString().padStart(4, '0')
            val monthStr = binding.monthEdit.text.toString().padStart(2, '0')
            val dayStr = binding.dayEdit.text.toString().padStart(2, '0')
            val birthday = String.format("", yearStr, monthStr, dayStr)
            model.currentPatientData.user.birthday = birthday

            // The first child of the radio group maps to sex code 1 and any other child to 2. This
            // matches the codes that onCreate uses to check the buttons.
            val selectedRadioButtonId = binding.radioGroupSex.getCheckedRadioButtonId()
            val selectedRadioButton: View = binding.radioGroupSex.findViewById(selectedRadioButtonId)
            val index = binding.radioGroupSex.indexOfChild(selectedRadioButton)
            model.currentPatientData.user.sex = (if (index == 0) 1 else 2)

            // Editing a value and then restoring it makes the data equal again, which disables
            // save once more.
            binding.saveButton.isEnabled = (model.oldPatientData != model.currentPatientData)
        }
    }

    /**
     * Saves the server's profile for the current patient, shows a confirmation alert, and then
     * dismisses the update dialog found by the tag that the save click used.
     */
    override fun onUserDataResponse(response: UserModel.UserDataResponse) {
        dbHelper.saveProfile(
            dbHelper.getCurrentPatientId(),
            response.height,
            response.weight,
            response.user.email,
            response.user.name_family,
            response.user.name_given,
            response.user.birthday,
            response.user.sex,
            response.user.phoneno,
            response.cooperated_at
        )
        val title = getString(R.string.confirm)
        val message = getString(2131820580)
        val builder = AlertDialog.Builder(this)
        builder.apply {
            setTitle(title)
            setMessage(message)
            setPositiveButton(2131820836, DialogPositiveClickListener(this@AccountSettingsActivity))
            setOnDismissListener(DialogDismissListener(this@AccountSettingsActivity))
            setOnCancelListener(DialogCancelListener(this@AccountSettingsActivity))
            show()
        }

        // The type check dismisses the fragment only if the tag belongs to the update dialog.
        supportFragmentManager.findFragmentByTag("TAG_USER_DATA_UPDATE_DIALOG")?.apply {
            if (this is UserDataUpdateDialogFragment) {
                dismiss()
            }
        }
    }

    /**
     * Shows a short snackbar when a root view exists, then dismisses the update dialog just as
     * onUserDataResponse does.
     */
    override fun onDialogClosed() {
        val parentView = rootView
        parentView?.let {
            val message = context.getString(2131820896)
            Snackbar.make(parentView, message, Snackbar.LENGTH_SHORT).apply {
                show()
            }
        }

        supportFragmentManager.findFragmentByTag("TAG_USER_DATA_UPDATE_DIALOG")?.apply {
            if (this is UserDataUpdateDialogFragment) {
                dismiss()
            }
        }
    }

    companion object {
        /**
         * The default for the account-type extra; any value other than 1 is treated the same as
         * this one.
         */
        private const val NONE = 0
    }
}
