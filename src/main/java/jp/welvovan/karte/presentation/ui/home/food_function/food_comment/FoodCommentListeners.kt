/*
 * Two small listeners for the comment screen: one copies the typed length into the binding, the
 * other keeps the parents from taking touches away from the comment field.
 */
package jp.welvovan.karte.presentation.ui.home.food_function.food_comment

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View

/** Keeps the comment's length on the screen (and whether it is over the limit) as it is typed. */
class CommentTextWatcher(private val activity: FoodCommentActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    override fun afterTextChanged(s: Editable?) {
        // A null Editable counts as 0 characters.
        activity.binding.commentLength = s?.length ?: 0
    }
}

/** Lets the comment field scroll its own text inside the screen. */
class FoodCommentTouchListener : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Parents may not intercept until the finger lifts, so their scrolling does not take over
        // the drag. Returning false leaves the event to the field itself.
        v.parent?.requestDisallowInterceptTouchEvent(event.action != MotionEvent.ACTION_UP)
        return false
    }
}
