/*
 * Live range checks for number fields, plus a toolbar back handler. After every edit, each watcher
 * reads the field's text and decides whether it is in range. It passes that result to the shared
 * colour helper, which sets the normal or the disabled text colour. Input is never blocked, so the
 * colour is the only signal.
 */
package listener

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.core.content.ContextCompat
import jp.welvovan.karte.R

/** Colours [editText]'s whole number as typed: the disabled colour when it is outside [min]..[max]. */
class IntegerTextWatcher(private val min: Int, private val max: Int, private val editText: EditText, private val context: Context) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        // toIntOrNull gives null for text that is not a plain whole number or does not fit in an
        // Int, and such text is coloured as out of range. For example, with 1..300, "0" and "12a"
        // turn disabled and "45" stays normal.
        val value = s?.toString()?.toIntOrNull()
        // An empty field counts as valid, so clearing it does not mark it.
        colour(editText, context, s.isNullOrEmpty() || (value != null && value in min..max))
    }
}

/** Colours [editText]'s decimal as typed: the disabled colour when it is outside 0..[max]. */
class DecimalTextWatcher(private val editText: EditText, private val max: Float, private val context: Context) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        // toFloatOrNull also reads exponent forms such as "1e2" (100) and a leading minus, so
        // "-0.5" falls below 0 and turns disabled.
        val value = s?.toString()?.toFloatOrNull()
        colour(editText, context, s.isNullOrEmpty() || (value != null && value in 0f..max))
    }
}

private fun colour(editText: EditText, context: Context, valid: Boolean) = editText.setTextColor(ContextCompat.getColor(context,
    if (valid) R.color.textColor_calendar_date else R.color.textColor_calendar_date_disabled))

/** The toolbar's back arrow: closes [activity]. */
class NavigationBackClickListener(private val activity: Activity) : View.OnClickListener {
    // finish closes the activity directly, without going through its back handling.
    override fun onClick(v: View?) = activity.finish()
}
