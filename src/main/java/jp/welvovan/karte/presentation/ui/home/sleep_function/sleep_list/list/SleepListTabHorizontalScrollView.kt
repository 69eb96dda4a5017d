/*
 * A HorizontalScrollView that returns true from every canScrollHorizontally query, whatever the
 * direction or content width, so callers that check it always treat it as scrollable.
 */
package jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_list.list

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

class SleepListTabHorizontalScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : HorizontalScrollView(context, attrs, defStyleAttr) {
    // 常に横方向へスクロール可能として扱う
    override fun canScrollHorizontally(direction: Int): Boolean {
        return true
    }
}
