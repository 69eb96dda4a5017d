/*
 * Draws up to seven recent days of steps from right to left, with a goal line. The scale is set so
 * that the tallest bar, the goal or 1 reaches the top. Setting the data or the goal redraws the
 * view. The per-entry paints start transparent, so an entry shows only after animateAlpha has run
 * for its index.
 */
package jp.welvovan.karte.ui.others

import android.animation.Animator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import androidx.core.content.ContextCompat
import jp.welvovan.karte.R
import jp.welvovan.karte.viewmodel.MotionViewModel

/**
 * The small graph of MotionItemCell: the steps of the recent days (entry 0, the newest, at the
 * right) as bars under their day of month, with the goal as a line. Each entry's bar and label
 * start transparent and are faded in by [animateAlpha].
 */
class MotionGraphView(context: Context) : View(context) {
    var recentMotionItems: ArrayList<MotionViewModel.MotionItems> = ArrayList()
        set(value) { field = value; invalidate() }
    var goal: Int? = null
        set(value) { field = value; invalidate() }

    val animationLock = Any()
    var isAnimationStarted = false

    private val density = context.resources.displayMetrics.density
    /** Bars, one paint per entry. */
    val primaryPaints = Array(DAYS) { Paint().apply { color = ContextCompat.getColor(context, R.color.colorMarkBlue); alpha = 0 } }
    /** Day labels, one paint per entry. */
    val secondaryPaints = Array(DAYS) { Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 10f * density; textAlign = Paint.Align.CENTER; alpha = 0 } }
    private val goalPaint = Paint().apply { color = ContextCompat.getColor(context, R.color.colorPinkDeep); strokeWidth = 2f * density }

    /** Fades entry [index] in over 300 ms; [name] names the animated value; [listener] hears the fade. */
    fun animateAlpha(index: Int, name: String, listener: Animator.AnimatorListener?) {
        // The name given to ofInt must be the same one read back in the update listener.
        ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofInt(name, 0, 255)).apply {
            duration = 300
            // Entry i starts 100 ms × i later, so entry 6 starts at 600 ms and the fades run from
            // the newest entry on the right toward the left.
            startDelay = 100L * index
            addUpdateListener {
                // index must be 0–6, the size of the paint arrays.
                primaryPaints[index].alpha = it.getAnimatedValue(name) as Int
                secondaryPaints[index].alpha = primaryPaints[index].alpha
                invalidate()
            }
            listener?.let { addListener(it) }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Entries past seven are ignored; fewer entries leave the left slots empty.
        val days = recentMotionItems.take(DAYS)
        // The floor of 1 keeps the division below from using zero when all steps and the goal are
        // 0 or absent.
        val top = maxOf(days.maxOfOrNull { it.item.record_data?.step_count ?: 0 } ?: 0, goal ?: 0, 1).toFloat()
        val labelHeight = 14f * density
        // A 14 dp strip at the bottom holds the day labels.
        val chartHeight = height - labelHeight
        val slot = width.toFloat() / DAYS
        // Entry i is centred in slot i counted from the right. At a width of 700 px each slot is
        // 100 px, so entry 0 sits at 650 and entry 6 at 50.
        days.forEachIndexed { i, day ->
            val centerX = width - slot * (i + 0.5f)
            val steps = day.item.record_data?.step_count
            if (steps != null) {
                // Bars are half a slot wide, and their top is at steps/top of the chart height:
                // 5000 steps against a top of 10000 reaches mid-height.
                canvas.drawRect(centerX - slot / 4, chartHeight * (1 - steps / top), centerX + slot / 4, chartHeight, primaryPaints[i])
            }
            // The label is the last two characters of record_date with leading zeros dropped, so a
            // date ending "05" shows "5".
            canvas.drawText(day.item.record_date.takeLast(2).trimStart('0'), centerX, height - 2f * density, secondaryPaints[i])
        }
        // The goal line uses the same scale and is drawn after the bars, so it lies on top.
        // goalPaint is never faded.
        goal?.let { canvas.drawLine(0f, chartHeight * (1 - it / top), width.toFloat(), chartHeight * (1 - it / top), goalPaint) }
    }

    companion object {
        const val DAYS = 7
    }
}
