/*
 * Frame layout that clips its children to a rounded rectangle covering the whole view. The radius
 * is read from styled attributes at construction or set later with setCornerRadius. The clip path
 * is rebuilt whenever the size or the radius changes, and dispatchDraw applies it only around
 * child drawing.
 */
package jp.welvovan.karte.presentation.ui.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import jp.welvovan.karte.R

class CmnRoundFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null) : FrameLayout(context, attrs, 0) {

    private val clipPath = Path()
    private val bounds = RectF()
    private var cornerRadius: Int = 0

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.CmnRoundFrameLayout, 0, 0)
        // Index 0 of the styleable array is read as the radius in pixels; the default of 0 gives
        // square corners.
        cornerRadius = a.getDimensionPixelSize(0, 0)
        a.recycle()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Saving and restoring the canvas limits the clip to the children, so later drawing on the
        // same canvas is not clipped.
        val save = canvas.save()
        canvas.clipPath(clipPath)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(save)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bounds.set(0F, 0F, w.toFloat(), h.toFloat())
        clipPath.reset()
        clipPath.addRoundRect(bounds, cornerRadius.toFloat(), cornerRadius.toFloat(), Path.Direction.CW)
        clipPath.close()
    }

    fun setCornerRadius(radiusPx: Int) {
        // An unchanged radius skips the rebuild and the redraw. The new path uses the bounds last
        // set in onSizeChanged, which stay empty before the first layout.
        if (this.cornerRadius == radiusPx) return

        this.cornerRadius = radiusPx
        clipPath.reset()
        clipPath.addRoundRect(bounds, cornerRadius.toFloat(), cornerRadius.toFloat(), Path.Direction.CW)
        clipPath.close()
        invalidate()
    }
}
