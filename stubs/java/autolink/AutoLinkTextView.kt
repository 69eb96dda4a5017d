// Stand-in for the auto-link TextView library's view (not served here): a TextView that makes the
// phrases of its custom modes clickable, colours them, and reports a tap through onItemClick.
package autolink

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

class AutoLinkTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private val modes = mutableListOf<AutoLinkMode>()
    private var customModeColor = Color.BLUE

    var customModeEnabled: Boolean = false
    var onItemClick: ((AutoLinkItem) -> Unit)? = null

    fun addAutoLinkMode(vararg modes: AutoLinkMode) {
        this.modes.addAll(modes)
    }

    fun setCustomModeColor(color: Int) {
        customModeColor = color
    }

    fun setText(text: String) {
        val spannable = SpannableString(text)
        if (customModeEnabled) {
            for (mode in modes) {
                for (range in mode.findMatches(text)) {
                    val item = AutoLinkItem(text.substring(range), range.first, range.last + 1, mode)
                    spannable.setSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            onItemClick?.invoke(item)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            ds.color = customModeColor
                            ds.isUnderlineText = false
                        }
                    }, item.start, item.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            movementMethod = LinkMovementMethod.getInstance()
        }
        super.setText(spannable, BufferType.SPANNABLE)
    }
}
