/*
 * Listeners for the account settings form, mostly keeping the birthday's year, month and day
 * fields in order. Touches, taps and focus on a later field go through focusBirthdayField, and IME
 * actions step forward. The sex group records its validity in the activity's fieldValidity map and
 * refreshes the save button. The dialog listeners close the activity once its notice is gone.
 */
package jp.welvovan.karte.ui.activity

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import jp.welvovan.karte.R
import ld.KeyboardUtils

/**
 * The birthday is entered year first, then month, then day: [target] takes the focus only once
 * the fields before it hold text; otherwise the first empty one does.
 */
private fun focusBirthdayField(activity: AccountSettingsActivity, target: Int) {
    val order = listOf(R.id.year_edit, R.id.month_edit, R.id.day_edit)
    // take(indexOf(target)) keeps only the fields before the target. For the day it checks the
    // year, then the month, so with a year but no month the month gets the focus; for the year the
    // list is empty. A target outside the three ids gives -1, and take throws.
    val field = order.take(order.indexOf(target)).map { activity.findViewById<TextView>(it) }
        .firstOrNull { TextUtils.isEmpty(it.text) } ?: activity.findViewById(target)
    field.requestFocus()
}

/** A touch on a birthday field's frame focuses that field (in the year-first order); the touch goes on. */
abstract class BirthdayTouchListener(private val activity: AccountSettingsActivity, private val target: Int) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Acting on ACTION_UP alone moves the focus once per touch rather than on every move
        // event.
        if (event?.action == MotionEvent.ACTION_UP) focusBirthdayField(activity, target)
        // Returning false leaves the event to the view, so its own touch handling still runs.
        return false
    }
}

/**
 * These three subclasses only choose which field the base class targets.
 */
class YearTouchListener(activity: AccountSettingsActivity) : BirthdayTouchListener(activity, R.id.year_edit)
class MonthTouchListener(activity: AccountSettingsActivity) : BirthdayTouchListener(activity, R.id.month_edit)
class DayTouchListener(activity: AccountSettingsActivity) : BirthdayTouchListener(activity, R.id.day_edit)

class MonthClickListener(private val activity: AccountSettingsActivity) : View.OnClickListener {
    override fun onClick(v: View?) = focusBirthdayField(activity, R.id.month_edit)
}

class DayClickListener(private val activity: AccountSettingsActivity) : View.OnClickListener {
    override fun onClick(v: View?) = focusBirthdayField(activity, R.id.day_edit)
}

/** Leaving the year field with a year in it lets the month take the focus on a tap. */
class YearFocusListener(private val activity: AccountSettingsActivity) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) return
        val month = activity.findViewById<TextView>(R.id.month_edit)
        val hasYear = !TextUtils.isEmpty((v as? TextView)?.text)
        // An empty year makes the month unfocusable, so no month can be entered before a year is
        // typed.
        month.isFocusable = hasYear
        month.isFocusableInTouchMode = hasYear
    }
}

class MonthFocusListener(private val activity: AccountSettingsActivity) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // If the year is empty when the month gains focus, the focus goes back to the year. With a
        // year in place, focusBirthdayField refocuses the month itself, so the focus stays there.
        if (hasFocus) focusBirthdayField(activity, R.id.month_edit)
    }
}

/** Year → month → day: the IME action of one birthday field moves to the next. */
class YearEditorActionListener(private val activity: AccountSettingsActivity) : TextView.OnEditorActionListener {
    /**
     * Any IME action moves on, whatever actionId is. The result is requestFocus's, so false lets
     * the default action run when the month cannot take the focus.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean =
        activity.findViewById<View>(R.id.month_edit).requestFocus()
}

class MonthEditorActionListener(private val activity: AccountSettingsActivity) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean =
        activity.findViewById<View>(R.id.day_edit).requestFocus()
}

/** The day is the last field: its IME action closes the keyboard. */
class DayEditorActionListener(private val activity: AccountSettingsActivity) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        KeyboardUtils.hideKeyboard(activity)
        v?.clearFocus()
        // True marks the action as handled, so the default IME action does not run.
        return true
    }
}

/** A chosen sex completes that part of the form. */
class SexCheckedChangeListener(private val activity: AccountSettingsActivity) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // checkedId is -1 when the group is cleared, so only a real choice marks the sex valid.
        activity.fieldValidity[AccountSettingsActivity.UserData.Sex] = checkedId != -1
        activity.updateSaveButton()
    }
}

/** The toolbar's back arrow leaves the screen. */
class NavigationClickListener(private val activity: AccountSettingsActivity) : View.OnClickListener {
    override fun onClick(v: View?) = activity.onBackPressed()
}

/** The stored-data notice: OK closes it, and once it is gone (by OK or back) the screen closes. */
class DialogPositiveClickListener(@Suppress("UNUSED_PARAMETER") activity: AccountSettingsActivity) : DialogInterface.OnClickListener {
    /**
     * Both this listener and the cancel listener only dismiss; the screen closes in
     * DialogDismissListener, which runs however the dialog goes.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}

class DialogCancelListener(@Suppress("UNUSED_PARAMETER") activity: AccountSettingsActivity) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        dialog?.dismiss()
    }
}

class DialogDismissListener(private val activity: AccountSettingsActivity) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) = activity.finish()
}
