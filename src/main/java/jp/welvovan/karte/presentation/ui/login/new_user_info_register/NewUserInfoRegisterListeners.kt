/*
 * Holds the small listeners of the new user registration form, each calling back into
 * NewUserInfoRegisterActivity for its views, model and navigation. Touch listeners either hide the
 * keyboard and pass the touch on, or block or release the overlay. The birthday listeners chain
 * year, month and day, and keep the month unfocusable until a year is entered. The callbacks form
 * the finishing chain: stored profile, then an optional login for new tokens, then
 * completeRegistration. Giving up logs out, or goes straight to login.
 */
package jp.welvovan.karte.presentation.ui.login.new_user_info_register

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import jp.welvovan.karte.R
import jp.welvovan.karte.models.LoginModel
import jp.welvovan.karte.models.UserModel
import jp.welvovan.karte.presentation.ui.terms_service.add_register.AddResgiterTermsOfServiceActivity
import jp.welvovan.karte.ui.fragment.dialog.AlertDialogFragment
import jp.welvovan.karte.utils.NetworkUtils
import jp.welvovan.karte.viewmodel.NewUserInformationRegistrationViewModel
import ld.KeyboardUtils
import util.ToastHelper

/** A touch on a part of the form outside the inputs closes the keyboard; the touch itself goes on. */
abstract class HideKeyboardTouchListener(private val activity: NewUserInfoRegisterActivity) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Only ACTION_DOWN acts, so one gesture hides the keyboard once rather than on every move.
        if (event?.action == MotionEvent.ACTION_DOWN) {
            KeyboardUtils.hideKeyboard(activity)
            activity.currentFocus?.clearFocus()
        }
        // False leaves the touch unconsumed, so scrolling and taps on the view still work.
        return false
    }
}

/**
 * These subclasses add nothing; each one names the part of the form it is set on and shares the
 * behaviour above.
 */
class ScrollTouchListener(activity: NewUserInfoRegisterActivity) : HideKeyboardTouchListener(activity)
class HeightTouchListener(activity: NewUserInfoRegisterActivity) : HideKeyboardTouchListener(activity)
class ConfirmTouchListener(activity: NewUserInfoRegisterActivity) : HideKeyboardTouchListener(activity)
class NoteTouchListener(activity: NewUserInfoRegisterActivity) : HideKeyboardTouchListener(activity)
class SexTouchListener(activity: NewUserInfoRegisterActivity) : HideKeyboardTouchListener(activity)
class DateInputTouchListener(activity: NewUserInfoRegisterActivity) : HideKeyboardTouchListener(activity)
class OptionTouchListener(activity: NewUserInfoRegisterActivity) : HideKeyboardTouchListener(activity)

/** Swallows every touch on the loading overlay. */
class BlockTouchListener : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean = true
}

/** Lets touches on the (hidden) overlay through. */
class UnblockTouchListener : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean = false
}

/** The terms link in the note opens the terms of service. */
class TermsLinkSpan(private val activity: NewUserInfoRegisterActivity) : ClickableSpan() {
    override fun onClick(widget: View) {
        // This activity is not finished, so coming back from the terms returns to the filled-in
        // form.
        activity.startActivity(Intent(activity, AddResgiterTermsOfServiceActivity::class.java))
    }
}

/** Year → month → day: the IME action of one birthday field moves to the next. */
class YearEditorActionListener(private val activity: NewUserInfoRegisterActivity) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // The result of requestFocus is returned, so the action counts as handled only if the
        // month took focus; otherwise the default IME action still runs.
        return activity.findViewById<View>(R.id.edit_text_birthday_month).requestFocus()
    }
}

/**
 * Moves focus from month to day, the same way the year listener moves it to the month.
 */
class MonthEditorActionListener(private val activity: NewUserInfoRegisterActivity) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return activity.findViewById<View>(R.id.edit_text_birthday_day).requestFocus()
    }
}

/** The day is the last field: its IME action closes the keyboard. */
class DayEditorActionListener(private val activity: NewUserInfoRegisterActivity) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        KeyboardUtils.hideKeyboard(activity)
        v?.clearFocus()
        // Returning true marks the action as handled, so no default action runs after the keyboard
        // is hidden and focus cleared.
        return true
    }
}

/** The birthday is entered year first: the month takes the focus only once a year is there. */
class MonthClickListener(private val activity: NewUserInfoRegisterActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val year = activity.findViewById<TextView>(R.id.edit_text_birthday_year)
        // With no year yet, the tap sends focus back to the year field.
        if (TextUtils.isEmpty(year.text)) year.requestFocus() else v?.requestFocus()
    }
}

class MonthFocusChangeListener(private val activity: NewUserInfoRegisterActivity) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        val year = activity.findViewById<TextView>(R.id.edit_text_birthday_year)
        // Catches focus reaching the month by any route other than a tap and sends it back to an
        // empty year.
        if (hasFocus && TextUtils.isEmpty(year.text)) year.requestFocus()
    }
}

/** Leaving the year field with a year in it lets the month take the focus on a tap. */
class YearFocusChangeListener(private val activity: NewUserInfoRegisterActivity) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Only losing focus is handled, so the month stays as it is while the year is being typed.
        if (hasFocus) return
        val month = activity.findViewById<TextView>(R.id.edit_text_birthday_month)
        val hasYear = !TextUtils.isEmpty((v as? TextView)?.text)
        // Clearing the year and leaving the field makes the month unfocusable again, so the rule
        // works in both directions.
        month.isFocusable = hasYear
        month.isFocusableInTouchMode = hasYear
    }
}

/** A chosen sex completes that part of the form. */
class SexCheckedChangeListener(private val activity: NewUserInfoRegisterActivity) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // checkedId is -1 when the group is cleared, which marks sex as not filled in again. The
        // submit button is refreshed after every change so that it follows this flag.
        activity.model.userDataChecked[NewUserInformationRegistrationViewModel.UserData.Sex] = checkedId != -1
        activity.updateSubmitButton()
    }
}

/** Leaving the form gives the registration up: the session is logged out and the login top opens. */
class BackPressDialogListener(private val activity: NewUserInfoRegisterActivity) : AlertDialogFragment.AlertDialogFragmentListener {
    override fun onPositive() {
        val accessToken = activity.registrationData.accessToken
        // Without a token there is no session to end, and without a network the logout cannot be
        // sent, so both cases go straight to login.
        if (accessToken.isNullOrEmpty() || !NetworkUtils.isNetworkConnect(activity)) {
            activity.navigateToLogin()
        } else {
            // Here navigation is left to the logout's outcome, and LogoutCallback opens login for
            // each of its outcomes.
            activity.showLoading()
            activity.model.loginModel.logout(activity, accessToken)
        }
    }

    /**
     * Declining the dialog keeps the user on the form.
     */
    override fun onNegative() {}

    override fun onNeutral() {}
}

/**
 * The profile was stored. An account made with a login name and password logs in again for fresh
 * tokens; otherwise (docomo) the registration finishes with the tokens it already holds.
 */
class AccountInformationRegistrationCallback(private val activity: NewUserInfoRegisterActivity) : UserModel.AccountInformationRegistrationListener {
    override fun onSuccess() {
        val data = activity.registrationData
        // A login is tried only if both username and password are non-empty; if either is missing,
        // the held tokens are used instead.
        if (!data.username.isNullOrEmpty() && !data.password.isNullOrEmpty()) {
            activity.model.loginModel.login(activity, data.username, data.password)
        } else {
            // The response is built from the registrationData fields, so completeRegistration gets
            // the same shape it gets after a real login.
            activity.completeRegistration(
                LoginModel.LoginResponse(data.tokenType, data.accessToken, data.expiresIn, data.refreshToken)
            )
        }
    }

    override fun onFailed() {
        // Removing the loading lets the user submit the form again.
        activity.hideLoading()
        ToastHelper.showError(activity, activity.getString(R.string.dialog_server_error_message))
    }

    override fun onCanceled() = activity.hideLoading()
}

/** The login after the profile was stored: its tokens finish the registration. */
class LoginCallback(private val activity: NewUserInfoRegisterActivity) : LoginModel.LoginListener {
    /**
     * Every failure ends the same way, including a temporary registration: loading off and a
     * server error toast.
     */
    private fun fail() {
        activity.hideLoading()
        ToastHelper.showError(activity, activity.getString(R.string.dialog_server_error_message))
    }

    override fun onAuthenticationFailed() = fail()

    override fun onCanceled() = activity.hideLoading()

    override fun onFailed() = fail()

    /**
     * loginModel.loginResponse is read only once this login has succeeded.
     */
    override fun onSuccess() = activity.completeRegistration(activity.model.loginModel.loginResponse)

    /**
     * A temporarily registered result does not finish the registration and is handled as a
     * failure.
     */
    override fun onTemporaryRegistered() = fail()
}

/** The log-out of a given-up registration: whatever the server says, the login top opens. */
class LogoutCallback(private val activity: NewUserInfoRegisterActivity) : LoginModel.LogoutListener {
    /**
     * All three outcomes open login, so a failed logout never leaves the user on the form.
     */
    override fun onCanceled() = activity.navigateToLogin()

    override fun onFailed() = activity.navigateToLogin()

    override fun onSuccess() = activity.navigateToLogin()
}
