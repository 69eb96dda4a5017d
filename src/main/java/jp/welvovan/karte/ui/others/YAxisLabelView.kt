/*
 * Draws a column of right-aligned Y-axis labels spaced evenly over a fixed height. setYAxisLabels
 * replaces the list and asks for layout and a redraw. onDraw then places Float labels with one
 * decimal and Int labels as whole numbers. It skips negative values and any other type.
 */
package jp.welvovan.karte.ui.others

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import jp.welvovan.karte.R

class YAxisLabelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {
    private val labelHeight = 230 // The full height of the Y-axis labels (hardcoded as 230dp)
    val density = context.resources.displayMetrics.density
    val yAxisLabels = arrayListOf<Any>()
    val paintForText = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 10 * density
        color = ContextCompat.getColor(context, R.color.textWeakAchromatic)
        textAlign = Paint.Align.RIGHT
    }
    val rightMargin = 4f

    /**
     * The items are copied into this view's own list, so later changes to the caller's list don't
     * show until the next call.
     */
    fun setYAxisLabels(items: ArrayList<Any>) {
        yAxisLabels.apply {
            clear()
            addAll(items)
        }
        requestLayout()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        yAxisLabels.forEachIndexed { i, v ->
            when (v) {
                is Float -> {
                    if (v >= 0) {
                        // Labels are spread over 230 dp with the first one at the bottom. For
                        // example, with 3 labels the step is 115, so baselines fall at 263, 148
                        // and 33 dp before scaling by density to pixels. A skipped label still
                        // keeps its slot.
                        val step = labelHeight.toFloat() / (yAxisLabels.size - 1)
                        val text = "%.01f".format(v)
                        // The x position is the right edge minus rightMargin in raw pixels, since
                        // that margin is not scaled by density.
                        canvas.drawText(text, measuredWidth - rightMargin, (labelHeight + 33 - step * i) * density, paintForText)
                    }
                }
                is Int -> {
                    if (v >= 0) {
                        val step = labelHeight.toFloat() / (yAxisLabels.size - 1)
                        val text = "%d".format(v)
                        canvas.drawText(text, measuredWidth - rightMargin, (labelHeight + 33 - step * i) * density, paintForText)
                    }
                }
            }
        }
    }
}
