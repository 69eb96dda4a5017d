/*
 * Editor action handler of the clinic keyword field. On a search action, a done action or an Enter
 * key-down, it hides the keyboard, resets the view model's paging state and starts a search.
 */
package jp.welvovan.karte.ui.activity

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.content.Context
import android.widget.EditText
import android.widget.TextView

/**
 * The search key of the clinic keyword field: starts a new search for the typed keyword from the
 * first page, within the chosen area and subject.
 */
class EditorActionListener(
    private val activity: SelectClinicActivity,
    private val inputView: EditText
) : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        val isEnter = event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN
        // Other actions return false, so the field handles them in its default way.
        if (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_ACTION_DONE && !isEnter) {
            return false
        }
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(inputView.windowToken, 0)
        // Resetting before search makes page 1 start from an empty list instead of appending to
        // the previous keyword's results.
        with(activity.viewModel) {
            keyword = inputView.text.toString()
            hasNextPage = true
            page = 1
            clinics.clear()
            totalCount = 0
            listener?.onComplete()
        }
        activity.setLoading(true)
        activity.viewModel.search(activity.applicationContext)
        return true
    }
}
