/*
 * Plain FrameLayout subclass. @JvmOverloads generates the constructor overloads that XML inflation
 * calls, with attrs defaulting to null and defStyleAttr to 0.
 */
package jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_detail.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class SleepDetailBarGraphView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr)
