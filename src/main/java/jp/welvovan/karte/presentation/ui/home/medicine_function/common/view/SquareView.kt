/*
 * An image view that always reports itself as a square whose side is the width it was measured at.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.common.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class SquareView : AppCompatImageView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    // Keeps the height equal to the measured width.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = measuredWidth
        // The height the superclass measured is thrown away, so the height spec has no effect on
        // the final size.
        setMeasuredDimension(width, width)
    }
}
