/*
 * Collects a new user's family name, given name, height, birthday and sex on one form, prefilled
 * from the registration data kept in the local database, and sends them as an account information
 * request. The text watchers record whether each field is valid in model.userDataChecked, and
 * updateSubmitButton enables the register button only while no entry there is false. Two view
 * models are used: viewModel comes from the factory and serves screen and event tracking and the
 * new-user type, while model is built directly and holds the form data with the user and login
 * models. The register click checks the fields again, copies them into model.userData, shows a
 * blocking overlay and starts the network call. The callback objects set in onCreate receive its
 * outcome.
 */
package jp.welvovan.karte.presentation.ui.login.new_user_info_register

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.CookieManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.snackbar.Snackbar
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import javax.inject.Inject
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.FirebaseAnalyticsEventType
import jp.welvovan.karte.constants.FirebaseAnalyticsScreenType
import jp.welvovan.karte.constants.NewUserInfoType
import jp.welvovan.karte.extensions.onSingleClick
import jp.welvovan.karte.extensions.rootView
import jp.welvovan.karte.models.LoginModel
import jp.welvovan.karte.models.RegistrationData
import jp.welvovan.karte.models.UserModel
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.presentation.ui.diseases.start.DiseasesRegisterStartActivity
import jp.welvovan.karte.presentation.ui.login.login_top.LoginTopActivity
import jp.welvovan.karte.ui.fragment.dialog.AlertDialogFragment
import jp.welvovan.karte.viewmodel.NewUserInformationRegistrationViewModel
import jp.welvovan.karte.db.DatabaseHelper
import databinding.ActivityNewUserInfoRegisterBinding
import di.AppComponentProvider
import inputfilter.DecimalDigitsInputFilter
import jp.welvovan.karte.utils.NetworkUtils
import util.DateFormatter
import ld.KeyboardUtils
import util.ToastHelper
import util.truncateToDay

class NewUserInfoRegisterActivity : BaseActivity() {

    /**
     * Built lazily because the factory is only assigned in onCreate. The first uses are in
     * onResume and completeRegistration, and both run after that assignment.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, viewModelFactory)[NewUserInfoRegisterViewModel::class.java]
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var binding: ActivityNewUserInfoRegisterBinding
    /**
     * Holds the editable request (userData), the per-field validity map (userDataChecked) and the
     * user and login models whose listeners are set in onCreate.
     */
    lateinit var model: NewUserInformationRegistrationViewModel
    private lateinit var db: DatabaseHelper
    /**
     * Set to this activity in onCreate. It is used as the Context for colours, network checks,
     * intents and the registration call.
     */
    private lateinit var context: NewUserInfoRegisterActivity
    lateinit var registrationData: RegistrationData

    companion object {
        private const val defaultValue = 0
    }

    /**
     * Lower limit for the birthday year in validateBirthday. Years before it colour the year field
     * as an error.
     */
    private val minYear = 1900
    /**
     * Stays -1 until onCreate sets it to the current calendar year. While it is -1, every year
     * fails the check in validateBirthday, so validation has to run after that assignment.
     */
    private var maxYear = -1
    private val minMonth = 1
    private val maxMonth = 12
    private val minDay = 1
    /**
     * Recomputed in validateBirthday for the entered year and month. For example, February 2024
     * gives 29.
     */
    private var daysInMonth = -1
    /**
     * Loose upper bound used before the real month length is known. Day 31 passes here and is
     * checked against daysInMonth later.
     */
    private val maxDay = 31
    // The dot is the separator whatever the device locale, as the height is read back with toFloat.
    private val heightFormat = DecimalFormat("#,##0.###", DecimalFormatSymbols.getInstance(Locale.US))

    /**
     * With the separator hidden for whole numbers, 170.0 formats as "170" and 170.5 as "170.5".
     * The register handler relies on this to choose between Int and Float.
     */
    init {
        heightFormat.isDecimalSeparatorAlwaysShown = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home arrow goes through the same confirmation as the system back key.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        // Back is ignored while showLoading's overlay and spinner are both visible, so the user
        // cannot leave during the registration call.
        if (binding.loadingOverlay.visibility == View.VISIBLE && binding.progressBar.visibility == View.VISIBLE) return
        val confirmFragment = AlertDialogFragment().apply {
            message = getString(R.string.alert_message_title)
            positiveText = getString(R.string.alert_message_ok)
            negativeText = getString(R.string.alert_message_cancel)
            // The dialog's answer is handled by BackPressDialogListener. This method itself never
            // finishes the activity.
            listener = BackPressDialogListener(this@NewUserInfoRegisterActivity)
        }

        // Showing a fragment while the activity is finishing would be refused by the fragment
        // manager, so the dialog is skipped in that case.
        if (isFinishing.not()) confirmFragment.show(supportFragmentManager, AlertDialogFragment::class.java.simpleName)
    }

    override fun onCreate(p0: Bundle?) {
        super.onCreate(p0)

        // Assigned by hand from the app component, even though the field is marked @Inject. It has
        // to happen before anything reads viewModel.
        viewModelFactory = AppComponentProvider.getComponent(applicationContext).component.viewModelFactory.get()

        binding = DataBindingUtil.setContentView(this, R.layout.activity_new_user_info_register)
        binding.lifecycleOwner = this
        context = this
        db = DatabaseHelper.getInstance(applicationContext)
        // The stored registration data supplies both the prefilled values and, later, the access
        // token and cookie-clearing flag.
        registrationData = db.registrationData

        // The request is seeded from the stored data. The third argument is null and is not filled
        // in anywhere in this activity.
        model = NewUserInformationRegistrationViewModel().apply {
            userData = UserModel.AccountInformationRegistrationRequest(
                registrationData.userId,
                registrationData.height,
                null,
                registrationData.recordedAt,
                registrationData.cooperatedAt,
                UserModel.UserData(
                    registrationData.welvovanUserId.toInt(),
                    registrationData.email,
                    registrationData.phoneno,
                    registrationData.nameFamily,
                    registrationData.nameGiven,
                    registrationData.birthday,
                    registrationData.sex,
                    registrationData.createdAt,
                    registrationData.updatedAt
                )
            )
        }

        // Listeners are set before any call is made, so the responses of
        // registerAccountInformation and the login model reach this activity.
        model.userModel.accountInformationRegistrationListener = AccountInformationRegistrationCallback(this@NewUserInfoRegisterActivity)
        model.loginModel.loginListener = LoginCallback(this@NewUserInfoRegisterActivity)
        model.loginModel.logoutListener = LogoutCallback(this@NewUserInfoRegisterActivity)

        val text = binding.textTermsOfService.text

        // The link text is compiled as a regular expression, so every match in the terms text
        // becomes a clickable, link-coloured span.
        val linkTextPattern = getString(R.string.terms_of_service_link_text)
        val spannableString = Spannable.Factory.getInstance().newSpannable(text)

        val matcher = Pattern.compile(linkTextPattern).matcher(text)
        while (matcher.find()) {
            spannableString.setSpan(TermsLinkSpan(this@NewUserInfoRegisterActivity), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.textLink)), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        binding.textTermsOfService.text = spannableString
        binding.textTermsOfService.setTextColor(ContextCompat.getColor(context, R.color.textOverlay))
        // Without LinkMovementMethod the TermsLinkSpan would be drawn but would not respond to
        // taps.
        binding.textTermsOfService.movementMethod = LinkMovementMethod.getInstance()

        // The input filter is given 3 and 1, the same digit limits that HeightTextWatcher checks
        // for the integer and fraction parts.
        binding.editTextHeight.setFilters(arrayOf<InputFilter>(DecimalDigitsInputFilter(3, 1)))

        // Keeps the form above the loading overlay until showLoading brings the overlay forward.
        binding.layoutContent.bringToFront()
        binding.progressBar.indeterminateDrawable.setColorFilter(ContextCompat.getColor(context, R.color.bright), PorterDuff.Mode.SRC_IN)
        // The day field is the last birthday input, so its keyboard action is Done.
        binding.editTextBirthdayDay.imeOptions = EditorInfo.IME_ACTION_DONE

        // Must come before the prefill below, because validateBirthday compares the year against
        // maxYear.
        maxYear = Calendar.getInstance().get(Calendar.YEAR)

        // Prefill marks a field as checked only when the stored value is non-empty, so the button
        // state matches what is shown.
        model.userData?.let { accountInfo ->
            accountInfo.user.name_family?.let {
                binding.editTextFamilyName.setText(it, TextView.BufferType.NORMAL)
                if (it.isNotEmpty()) model.userDataChecked[NewUserInformationRegistrationViewModel.UserData.FamilyName] = true
            }
            accountInfo.user.name_given?.let {
                binding.editTextGivenName.setText(it, TextView.BufferType.NORMAL)
                if (it.isNotEmpty()) model.userDataChecked[NewUserInformationRegistrationViewModel.UserData.GivenName] = true
            }
            accountInfo.height?.let {
                // Stored heights go through heightFormat, so 170.0 appears as "170". The formatted
                // text, not the raw number, decides whether the field counts as filled.
                val height = heightFormat.format(it)
                binding.editTextHeight.setText(height, TextView.BufferType.NORMAL)
                if (height.isNotEmpty()) model.userDataChecked[NewUserInformationRegistrationViewModel.UserData.Height] = true
            }
            accountInfo.user.birthday?.let {
                // The stored birthday is read as yyyy-MM-dd and split into three fields. The month
                // is converted from Calendar's zero-based value, so 1990-03-05 fills "1990", "3"
                // and "5".
                val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                val formatterTime = Calendar.getInstance()
                formatterTime.time = format.parse(it)!!

                val birthdayYear = formatterTime.get(Calendar.YEAR).toString()
                binding.editTextBirthdayYear.setText(birthdayYear, TextView.BufferType.NORMAL)

                val birthdayMonth = (formatterTime.get(Calendar.MONTH) + 1).toString()
                binding.editTextBirthdayMonth.setText(birthdayMonth, TextView.BufferType.NORMAL)

                val birthdayDay = formatterTime.get(Calendar.DAY_OF_MONTH).toString()
                binding.editTextBirthdayDay.setText(birthdayDay, TextView.BufferType.NORMAL)

                // Runs the full birthday check once for the prefilled date, which sets the
                // Birthday entry and the field colours.
                validateBirthday(birthdayYear, birthdayMonth, birthdayDay)
            }
            // Only the Male and Female raw values select a radio button and mark Sex as checked.
            // Any other stored value leaves both unchecked.
            accountInfo.user.sex?.let {
                val sex = it.toInt()
                if (sex == NewUserInformationRegistrationViewModel.GenderType.Male.rawValue) {
                    binding.radioButtonMale.isChecked = true
                    binding.radioButtonFemale.isChecked = false
                    model.userDataChecked[NewUserInformationRegistrationViewModel.UserData.Sex] = true
                } else if (sex == NewUserInformationRegistrationViewModel.GenderType.Female.rawValue) {
                    binding.radioButtonMale.isChecked = false
                    binding.radioButtonFemale.isChecked = true
                    model.userDataChecked[NewUserInformationRegistrationViewModel.UserData.Sex] = true
                }
            }
        }

        // Applies the validity gathered by the prefill before any watcher fires.
        updateSubmitButton()

        binding.scrollView.setOnTouchListener(ScrollTouchListener(this))
        binding.layoutHeight.setOnTouchListener(HeightTouchListener(this))
        binding.layoutConfirm.setOnTouchListener(ConfirmTouchListener(this))
        binding.layoutNote.setOnTouchListener(NoteTouchListener(this))
        binding.layoutSex.setOnTouchListener(SexTouchListener(this))
        binding.layoutDateInput.setOnTouchListener(DateInputTouchListener(this))
        binding.layoutOption.setOnTouchListener(OptionTouchListener(this))

        // Checks run in order: empty fields, then a strict date parse, then network. The first
        // failing stage shows its message and stops before showLoading.
        binding.btnRegister.onSingleClick {
            val stringBuilder = StringBuilder()

            if (TextUtils.isEmpty(binding.editTextFamilyName.text.toString())) stringBuilder.append("${getString(R.string.welvovan_familyName_empty)}\n")
            if (TextUtils.isEmpty(binding.editTextGivenName.text.toString())) stringBuilder.append("${getString(R.string.welvovan_givenName_empty)}\n")
            if (TextUtils.isEmpty(binding.editTextHeight.text.toString())) stringBuilder.append("${getString(R.string.welvovan_height_empty)}\n")

            val year = binding.editTextBirthdayYear.text.toString()
            // Month and day are zero-padded so the concatenated string fits yyyyMMdd. For example,
            // year 1990, month "3" and day "5" become 19900305.
            val month = if (binding.editTextBirthdayMonth.text.toString().isNotEmpty()) binding.editTextBirthdayMonth.text.toString().padStart(2, '0') else ""
            val day = if (binding.editTextBirthdayDay.text.toString().isNotEmpty()) binding.editTextBirthdayDay.text.toString().padStart(2, '0') else ""

            if (TextUtils.isEmpty(year) || TextUtils.isEmpty(month) || TextUtils.isEmpty(day)) stringBuilder.append("${getString(R.string.welvovan_birthday_empty)}\n")
            if (binding.radioGroupSex.checkedRadioButtonId == -1) stringBuilder.append("${getString(R.string.welvovan_sex_notChecked)}\n")

            val errorMessageString = stringBuilder.toString()
            if (TextUtils.isEmpty(errorMessageString).not()) {
                // All empty-field messages are gathered and shown together under one heading. Trim
                // removes the trailing newline.
                ToastHelper.showError(this, "${getString(R.string.welvovan_emailRegistration_needInputError)}\n\n$errorMessageString".trim())
                return@onSingleClick
            }

            val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
            // Strict parsing rejects dates such as 19900230 instead of rolling them over into
            // March.
            dateFormat.isLenient = false
            try {
                dateFormat.parse(year + month + day)
            } catch (e: ParseException) {
                val view = rootView
                if (view != null) Snackbar.make(view, R.string.toast_invalid_birthday, Snackbar.LENGTH_SHORT).show()
                return@onSingleClick
            }

            if (NetworkUtils.isNetworkConnect(context).not()) {
                rootView?.let { ToastHelper.showNoNetwork(it) }
                return@onSingleClick
            }
            // The overlay goes up before the request is built. From here on the back key is
            // ignored and the register button is disabled until hideLoading runs.
            showLoading()
            model.userData?.let {
                it.user.name_family = binding.editTextFamilyName.text.toString()
                it.user.name_given = binding.editTextGivenName.text.toString()

                // The entered text is normalised through heightFormat. For example, "170.0"
                // becomes "170" and is stored as Int 170, while "170.50" becomes "170.5" and is
                // stored as Float 170.5.
                val heightString = heightFormat.format(binding.editTextHeight.text.toString().toFloat())
                it.height = when {
                    heightString.contains(".") -> heightString.toFloat()
                    else -> heightString.toInt()
                }

                it.user.birthday = String.format("%s-%s-%s", binding.editTextBirthdayYear.text.toString(), binding.editTextBirthdayMonth.text.toString(), binding.editTextBirthdayDay.text.toString())

                val radioButtonId = binding.radioGroupSex.findViewById<View>(binding.radioGroupSex.checkedRadioButtonId)
                // Sex is read from the checked button's position in the radio group, not from its
                // id. Position 0 maps to Male and every other position maps to Female.
                val sex = binding.radioGroupSex.indexOfChild(radioButtonId)

                it.user.sex = when (sex) {
                    0 -> NewUserInformationRegistrationViewModel.GenderType.Male.rawValue
                    else -> NewUserInformationRegistrationViewModel.GenderType.Female.rawValue
                }

                it.user.updated_at = DateFormatter.currentDateTimeString()
            }
            // The result arrives asynchronously through the listeners set in onCreate, so nothing
            // follows this call here.
            model.userModel.registerAccountInformation(context, registrationData.accessToken, model.userData!!)
        }

        binding.editTextFamilyName.addTextChangedListener(UserDataTextWatcher(NewUserInformationRegistrationViewModel.UserData.FamilyName))
        binding.editTextGivenName.addTextChangedListener(UserDataTextWatcher(NewUserInformationRegistrationViewModel.UserData.GivenName))
        binding.editTextHeight.addTextChangedListener(HeightTextWatcher(NewUserInformationRegistrationViewModel.UserData.Height))
        binding.editTextBirthdayYear.addTextChangedListener(BirthdayYearTextWatcher())
        binding.editTextBirthdayMonth.addTextChangedListener(BirthdayMonthTextWatcher())
        binding.editTextBirthdayDay.addTextChangedListener(BirthdayDayTextWatcher())

        binding.editTextBirthdayYear.setOnFocusChangeListener(YearFocusChangeListener(this))
        binding.editTextBirthdayMonth.setOnFocusChangeListener(MonthFocusChangeListener(this))
        binding.editTextBirthdayYear.setOnEditorActionListener(YearEditorActionListener(this))

        binding.editTextBirthdayMonth.setOnClickListener(MonthClickListener(this))
        binding.editTextBirthdayMonth.setOnEditorActionListener(MonthEditorActionListener(this))

        // The day field is made focusable only after a year is entered and the month is between 1
        // and 12, and then it takes focus.
        binding.editTextBirthdayDay.onSingleClick {
            val year = binding.editTextBirthdayYear.text.toString()
            val month = binding.editTextBirthdayMonth.text.toString()

            if (TextUtils.isEmpty(year) || TextUtils.isEmpty(month)) return@onSingleClick
            if (month.toInt() <= maxMonth && minMonth <= month.toInt()) {
                binding.editTextBirthdayDay.isClickable = true
                binding.editTextBirthdayDay.isCursorVisible = true
                binding.editTextBirthdayDay.isFocusable = true
                binding.editTextBirthdayDay.isFocusableInTouchMode = true
                binding.editTextBirthdayDay.requestFocus()
            }
        }

        binding.editTextBirthdayDay.setOnEditorActionListener(DayEditorActionListener(this))
        binding.radioGroupSex.setOnCheckedChangeListener(SexCheckedChangeListener(this))
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancels any registration request still in flight, so its response does not reach a
        // destroyed activity.
        model.userModel.cancelAccountInformationRegistrationCall()
    }

    override fun onResume() {
        super.onResume()

        // Screen tracking runs on every resume, so returning to this screen is counted again.
        viewModel.trackerUseCase.trackScreen(this, FirebaseAnalyticsScreenType.USER_INFO)
    }

    /**
     * Marks its field valid whenever the text is non-empty, then refreshes the register button on
     * every keystroke.
     */
    inner class UserDataTextWatcher(private val targetUserData: NewUserInformationRegistrationViewModel.UserData) : TextWatcher {
        override fun afterTextChanged(s: Editable) {}
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            model.userDataChecked[targetUserData] = TextUtils.isEmpty(s).not()
            updateSubmitButton()
        }
    }

    /**
     * Accepts a height only when it parses as a number from 30 to 300 and fits 3 integer digits
     * and 1 fraction digit. For example, "175.55" fails on the fraction and "0175" fails on the
     * integer part.
     */
    inner class HeightTextWatcher(private val targetUserData: NewUserInformationRegistrationViewModel.UserData) : TextWatcher {
        private val maxIntegerDigits = 3
        private val maxFractionDigits = 1
        private val checkRange = true

        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            var isAllowed = TextUtils.isEmpty(s).not()
            if (isAllowed) {
                @Suppress("NAME_SHADOWING") val inputField = s!!.toString()

                // check value range
                if (checkRange) {
                    val height = inputField.toFloatOrNull()
                    // Text that does not parse, such as a lone ".", counts as invalid, just like a
                    // value out of range.
                    if (height == null || height < 30F || 300F < height) isAllowed = false
                }

                if (isAllowed) {
                    // After the range check, the text is split on the dot and the digit counts are
                    // checked on the text itself, so leading zeros still count.
                    @Suppress("NAME_SHADOWING") val result = inputField.split(".")

                    // integer part and fraction part do not exceed the number of digits that can be input.
                    if (result[0].length > maxIntegerDigits || (result.size == 2 && result[1].length > maxFractionDigits)) isAllowed = false
                }
            }
            model.userDataChecked[targetUserData] = isAllowed
            updateSubmitButton()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun showLoading() {
        KeyboardUtils.hideKeyboard(this)
        binding.loadingOverlay.visibility = View.VISIBLE
        binding.progressBar.visibility = View.VISIBLE
        binding.loadingOverlay.bringToFront()
        binding.btnRegister.isEnabled = false
        binding.loadingOverlay.setOnTouchListener(BlockTouchListener())
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun hideLoading() {
        binding.loadingOverlay.visibility = View.INVISIBLE
        binding.progressBar.visibility = View.INVISIBLE
        binding.layoutContent.bringToFront()
        binding.btnRegister.isEnabled = true
        binding.loadingOverlay.setOnTouchListener(UnblockTouchListener())
    }

    fun updateSubmitButton() {
        // Only values explicitly set to false block the button. A field whose key was never put in
        // the map does not block it.
        binding.btnRegister.isEnabled = model.userDataChecked.values.contains(false).not()
    }

    /**
     * All three birthday watchers re-validate the full date from the current field texts, because
     * changing one part can make another valid or invalid.
     */
    inner class BirthdayYearTextWatcher : TextWatcher {
        override fun afterTextChanged(s: Editable) {}
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = validateBirthday(binding.editTextBirthdayYear.text.toString(),
                                                                                                            binding.editTextBirthdayMonth.text.toString(),
                                                                                                            binding.editTextBirthdayDay.text.toString())
    }

    inner class BirthdayMonthTextWatcher : TextWatcher {
        override fun afterTextChanged(s: Editable) {}
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = validateBirthday(binding.editTextBirthdayYear.text.toString(),
                                                                                                            binding.editTextBirthdayMonth.text.toString(),
                                                                                                            binding.editTextBirthdayDay.text.toString())
    }

    inner class BirthdayDayTextWatcher : TextWatcher {
        override fun afterTextChanged(s: Editable) {}
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = validateBirthday(binding.editTextBirthdayYear.text.toString(),
                                                                                                            binding.editTextBirthdayMonth.text.toString(),
                                                                                                            binding.editTextBirthdayDay.text.toString())
    }

    /**
     * validate input birthday
     */
    private fun validateBirthday(year: String, month: String, day: String) {
        // Each check below either sets the error or passes the earlier value through, so one
        // failing field keeps isError true while each field still gets its own colour.
        var isError = false

        // Month and day are padded to two digits for the later yyyyMMdd string. Empty text stays
        // empty and is treated as an error.
        @Suppress("NAME_SHADOWING") val month = if (TextUtils.isEmpty(month)) "" else month.padStart(2, '0')
        @Suppress("NAME_SHADOWING") val day = if (TextUtils.isEmpty(day)) "" else day.padStart(2, '0')

        // check year
        isError = when (TextUtils.isEmpty(year) || (year.toInt() < minYear || maxYear < year.toInt())) {
            true -> {
                binding.editTextBirthdayYear.setTextColor(ContextCompat.getColor(context, R.color.textError))
                true
            }
            else -> {
                binding.editTextBirthdayYear.setTextColor(ContextCompat.getColor(context, R.color.colorBase))
                isError
            }
        }

        // check month
        isError = when {
            TextUtils.isEmpty(month) -> {
                binding.editTextBirthdayMonth.setTextColor(ContextCompat.getColor(context, R.color.textError))
                true
            }
            else -> when (month.toInt() < minMonth || maxMonth < month.toInt()) {
                true -> {
                    binding.editTextBirthdayMonth.setTextColor(ContextCompat.getColor(context, R.color.textError))
                    true
                }
                else -> {
                    binding.editTextBirthdayMonth.setTextColor(ContextCompat.getColor(context, R.color.colorBase))
                    isError
                }
            }
        }

        // check day
        isError = when {
            TextUtils.isEmpty(day) -> {
                binding.editTextBirthdayDay.setTextColor(ContextCompat.getColor(context, R.color.textError))
                true
            }
            else -> when (day.toInt() < minDay || maxDay < day.toInt()) {
                true -> {
                    binding.editTextBirthdayDay.setTextColor(ContextCompat.getColor(context, R.color.textError))
                    true
                }
                else -> {
                    binding.editTextBirthdayDay.setTextColor(ContextCompat.getColor(context, R.color.colorBase))
                    isError
                }
            }
        }

        if (isError) {
            model.userDataChecked[NewUserInformationRegistrationViewModel.UserData.Birthday] = false
            updateSubmitButton()
            return
        }

        // Only reached when year, month and day are all in their loose ranges. It finds the real
        // length of that month; for example, 2023 with month 2 gives 28.
        daysInMonth = Calendar.getInstance().apply {
            set(Calendar.YEAR, year.toInt())
            set(Calendar.MONTH, binding.editTextBirthdayMonth.text.toString().toInt() - 1)
        }.getActualMaximum(Calendar.DATE)

        isError = when {
            TextUtils.isEmpty(day) -> {
                binding.editTextBirthdayDay.setTextColor(ContextCompat.getColor(context, R.color.textError))
                true
            }
            else -> when (day.toInt() < minDay || daysInMonth < day.toInt()) {
                true -> {
                    binding.editTextBirthdayDay.setTextColor(ContextCompat.getColor(context, R.color.textError))
                    true
                }
                else -> {
                    binding.editTextBirthdayDay.setTextColor(ContextCompat.getColor(context, R.color.colorBase))
                    isError
                }
            }
        }

        if (isError) {
            model.userDataChecked[NewUserInformationRegistrationViewModel.UserData.Birthday] = false
            updateSubmitButton()
            return
        }

        val date = "$year$month$day"

        // A strict parse of the padded date is a last check that the date exists.
        val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        dateFormat.isLenient = false

        // validate illeagal date
        isError = try {
            dateFormat.parse(date)
            false
        } catch (e: ParseException) {
            true
        }

        if (isError) {
            binding.editTextBirthdayDay.setTextColor(ContextCompat.getColor(context, R.color.textError))
            model.userDataChecked[NewUserInformationRegistrationViewModel.UserData.Birthday] = false
        } else {
            val formatter = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
            val formattedDate = try {
                formatter.parse(date)
            } catch (e: ParseException) {
                throw RuntimeException("Illegal format date: $date")
            }

            // a birthday after today is an error
            isError = truncateToDay(formattedDate).compareTo(truncateToDay(Date())) > 0
            if (isError) {
                binding.editTextBirthdayYear.setTextColor(ContextCompat.getColor(context, R.color.textError))
                binding.editTextBirthdayMonth.setTextColor(ContextCompat.getColor(context, R.color.textError))
                binding.editTextBirthdayDay.setTextColor(ContextCompat.getColor(context, R.color.textError))

                model.userDataChecked[NewUserInformationRegistrationViewModel.UserData.Birthday] = false
            } else {
                binding.editTextBirthdayYear.setTextColor(ContextCompat.getColor(context, R.color.colorBase))
                binding.editTextBirthdayMonth.setTextColor(ContextCompat.getColor(context, R.color.colorBase))
                binding.editTextBirthdayDay.setTextColor(ContextCompat.getColor(context, R.color.colorBase))

                model.userDataChecked[NewUserInformationRegistrationViewModel.UserData.Birthday] = true
            }
        }
        // Runs on every path that reaches here, after the Birthday entry has been set.
        updateSubmitButton()
    }

    fun completeRegistration(loginData: LoginModel.LoginResponse) {
        // The sign-up event type depends on the stored new-user type: WELVOVAN_USER gives one
        // event and every other type gives the other. The type is cleared right after, so it only
        // affects this event.
        viewModel.trackerUseCase.trackEvent(
            when (viewModel.authUseCase.fetchNewUserInfoType()) {
                NewUserInfoType.WELVOVAN_USER -> FirebaseAnalyticsEventType.SIGN_UP_DONE_WELVOVAN
                else -> FirebaseAnalyticsEventType.SIGN_UP_DONE_D
            }
        )
        viewModel.authUseCase.clearNewUserInfoType()

        // The account is stored with the login response and the registration response. The stored
        // registration data decides whether cookies are cleared.
        model.loginModel.storeAccount(context, loginData, model.userModel.accountInformationRegisterResponse, registrationData.needCookieClear(), true)
        Intent(context, DiseasesRegisterStartActivity::class.java).apply {
            // The next screen gets the names from the server's response, not from the form fields.
            putExtra("name_family", model.userModel.accountInformationRegisterResponse.user.name_family)
            putExtra("name_given", model.userModel.accountInformationRegisterResponse.user.name_given)
            startActivity(this)
        }
        overridePendingTransition(R.anim.fade_in_slow, R.anim.fade_out)
        // The overlay is removed after the next activity is started. This activity is not finished
        // here.
        hideLoading()
    }

    fun navigateToLogin() {
        // Cookies are cleared only when the registration data asks for it, before the local data
        // is compacted.
        if (registrationData.needCookieClear()) CookieManager.getInstance().removeAllCookies(null)
        db.compactData()
        Intent(context, LoginTopActivity::class.java).apply {
            // Clearing the task makes the login screen the only activity left, so back cannot
            // return to this form.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(this)
        }
        finish()
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left_slow)
    }
}
