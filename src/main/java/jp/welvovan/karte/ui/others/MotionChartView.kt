/*
 * Draws a bar chart of daily values laid out right to left. Entry 0 of chartData sits at the right
 * edge, and each later entry sits one 10 dp step further left. onMeasure sets chartWidth from the
 * entry count, and onDraw reads that width to place every bar, day label and month divider, so the
 * list has to be set before the layout pass that precedes drawing. All geometry is held in dp and
 * multiplied by density only when drawn. Values map into a 230 dp band between minValue and
 * maxValue, above a baseline 260 dp from the top, with date labels below the baseline.
 */
package jp.welvovan.karte.ui.others

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View

import androidx.annotation.Keep
import androidx.core.content.ContextCompat

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import jp.welvovan.karte.R

class MotionChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs, 0) {
    /**
     * Data component
     */
    @Keep
    data class ChartInfo(val width: Int, val height: Int, val base: PointF)

    /**
     * One bar. onDraw skips the bar when value is null or negative, and paint fills the bar, so
     * each bar can carry its own colour.
     */
    @Keep
    data class ChartBarDef(val value: Int?, val paint: Paint)

    /**
     * scale must be a date in yyyy-MM-dd form, because onDraw parses it without catching a parse
     * failure.
     */
    @Keep
    data class ChartData(val scale: String, val steps: ChartBarDef)

    interface ChartViewInterface {
        fun onChartEvent()
        /** What GraphScrollView calls on a scroll: the chart event. */
        fun onItemSelected() = onChartEvent()
    }

    //-------------- For drawing　-----------------------
    fun toY(rawHeight: Float): Float {
        // Turns a height above the baseline into a y distance in dp from the top; negative heights
        // land below the baseline, where labels go, so -15 gives 275 dp.
        return (info.base.y - rawHeight)
    }

    /**
     * Draws a line at height h (dp) from the left edge to 10 dp past the bars and their trailing
     * space; the three types differ only in paint and, for Axis, in hand-drawn dashes.
     */
    fun drawHorizonLine(canvas: Canvas, h: Float, type: HorizonLineType) {
        val x1 = 0f * density
        when (type) {
            MotionChartView.HorizonLineType.Axis -> {
                var x = 0f * density
                val x2 = (10f + chartWidth + centerOffset) * density
                val y = toY(h) * density
                // dash length and gap in pixels
                val x3 = (4f * context.resources.displayMetrics.density + 0.5f).toInt()
                val x4 = (5f * context.resources.displayMetrics.density + 0.5f).toInt()
                // Steps across in pixels, drawing an x3-long dash and then advancing x3 + x4; at
                // density 2 this is an 8 px dash every 18 px.
                while (x < x2) {
                    canvas.drawLine(x, y, x + x3, y, axisPaint)
                    x += (x3 + x4).toFloat()
                }
            }
            MotionChartView.HorizonLineType.Goal -> {
                val y = toY(h) * density
                canvas.drawLine(x1, y, (10f + chartWidth + centerOffset) * density, y, goalPaint)
            }
            else -> {
                canvas.drawLine(x1, toY(h) * density, (10f + chartWidth + centerOffset) * density, toY(h) * density, bottomPaint)
            }
        }
    }

    fun drawText(canvas: Canvas, x: Float, text: String) {
        // Shifts the label by half an estimated width of 6 dp per character, then mirrors x from
        // the right edge; for "12" at x 0 this gives cx = chartWidth - 6 + 10.
        var centerW = text.length * 6.0f / 2
        var xc = x + centerW
        val cx = chartWidth - xc + 10.0f
        canvas.drawText(text, cx * density, toY(-15f) * density, dayPaint)
    }

    fun drawMonthDivide(canvas: Canvas, x: Float) {

        // x counts leftward from the right edge, and the 10 dp matches the bar offset in onDraw;
        // the divider runs from the baseline 45 dp down through the label area.
        val xc = chartWidth - x
        var ix = xc + 10.0f
        canvas.drawLine(ix * density, toY(0f) * density, ix * density, toY(-45f) * density, gridPaint)
    }

    @SuppressLint("SimpleDateFormat")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Returns before anything is drawn, so a chart with no data shows not even the baseline.
        if (chartData.isNullOrEmpty()) {
            return
        }

        // 月の区切り描画
        chartData?.get(0)?.let {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val day = try {
                sdf.format(baseDate)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            // Only when entry 0's date equals baseDate's date does this block label the six days
            // after it, in the space right of the bars; if formatting fails, day is null and the
            // block is skipped.
            if (TextUtils.equals(day, it.scale)) {
                // Negative x puts these days right of entry 0: day 3 gets x = -30, so its label
                // sits 30 dp right of the first bar.
                for (day in 1..6) {
                    val c = Calendar.getInstance()
                    val d = Calendar.getInstance()
                    d.time = baseDate
                    d.add(Calendar.DATE, day)
                    c.time = d.time
                    if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                        val d = Calendar.getInstance()
                        d.time = baseDate
                        d.add(Calendar.DATE, day)
                        c.time = d.time
                        drawText(canvas, (-day * stepWidth).toFloat(), c.get(Calendar.DAY_OF_MONTH).toString())
                    }
                    // For a month start, x is -(20·day - 10), and halving it places the divider
                    // midway between this day and the day before; for day 2 the result is -15,
                    // which puts the divider at chartWidth + 25, between the day 1 and day 2
                    // positions.
                    if (c.get(Calendar.DAY_OF_MONTH) == 1) {
                        // 月の変わり目
                        val x = -day * stepWidth + -(day - 1) * (stepWidth)
                        drawMonthDivide(canvas, x / 2f)
                        // The month label starts MONTH_TEXT_ALIGNMENT_REVISION (4 dp) right of the
                        // divider, 40 dp below the baseline.
                        val sdf = SimpleDateFormat("yyyy/M", Locale.getDefault())
                        canvas.drawText((try {
                            sdf.format(c.time)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        })!!,
                                (chartWidth - (x / 2f - MONTH_TEXT_ALIGNMENT_REVISION) + 10.0f) * density, toY(-40f) * density, monthPaint)
                    }
                }
            }
        }

        // Entry i sits stepWidth·i dp left of the right edge; Sundays get their day number, and a
        // first of the month gets a divider and a month label.
        chartData?.forEachIndexed { i, data ->
            val c = Calendar.getInstance()
            val scale = data.scale
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val date = sdf.parse(scale)
            c.time = date
            // 日付見出し表示
            val x = (stepWidth * i).toFloat()
            if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                drawText(canvas, x, c.get(Calendar.DAY_OF_MONTH).toString())
            }
            // 月の変わり目区切り表示(先月)
            if (c.get(Calendar.DAY_OF_MONTH) == 1 && i < chartData!!.size - 1) {
                // The divider is placed at (x + (i+1)·stepWidth)/2 = 10i + 5 dp, half a step left
                // of this day's bar; the index check above leaves out the oldest entry.
                drawMonthDivide(canvas, (x + (i + 1) * (stepWidth)) / 2f)
                val sdf = SimpleDateFormat("yyyy/M", Locale.getDefault())
                canvas.drawText((try {
                    sdf.format(date)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                })!!,
                        (chartWidth - ((x + (i + 1) * (stepWidth)) / 2f - MONTH_TEXT_ALIGNMENT_REVISION) + 10.0f) * density, toY(-40f) * density, monthPaint)
            }
        }

        // 横線描画
        drawHorizonLine(canvas, 0f, HorizonLineType.Bottom)

        // Integer division: with axisCount 5, gap is 57 and dashed lines sit at 57, 114, 171 and
        // 228 dp; with the default of -1 the range 1..-2 is empty and no axis lines are drawn.
        val gap = chartHeight / (axisCount - 1)
        for (i in 1..(axisCount - 1)) {
            val height = i * gap
            drawHorizonLine(canvas, height.toFloat(), HorizonLineType.Axis)
        }
        // The goal height is scaled from minValue, like the bars. For example, goal 120 with a
        // range of 60..150 gives (60/90)*230, about 153 dp.
        goal?.let { goal ->
            // 目標値
            val h = chartHeight.toFloat() * ((goal.toFloat() - minValue) / (maxValue - minValue))
            drawHorizonLine(canvas, h, HorizonLineType.Goal)
        }

        // 棒グラフ
        chartData?.forEachIndexed({ i, data ->
            val stepsBar = data.steps
            // Mapping null to -1 makes both null and negative values skip the bar.
            val dataSteps = stepsBar.value ?: -1
            if (dataSteps >= 0) {
                val steps = stepsBar.paint
                val centerX = chartWidth - i.toFloat() * stepWidth + 10.0f
                // Value 105 with a range of 60..150 gives 45/90·230 = 115 dp, so the bar top is at
                // 145 dp and its bottom at the 260 dp baseline; values outside the range are not
                // clamped.
                val sy = ((dataSteps - minValue) / (maxValue - minValue)) * chartHeight
                // This is a half-width in dp, so each bar is 8 dp wide and centred on centerX.
                val width = 4f
                val rect = Rect((((centerX) - width) * density).toInt(),
                        ((toY(sy) * density).toInt()),
                        ((centerX + width) * density).toInt(),
                        (toY(0f) * density).toInt())

                canvas.drawRect(rect, steps)
            }
        })
    }

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val size = chartData?.size ?: 0
        // chartWidth is overwritten here, so a value set through setWidth lasts only until the
        // next measure. With 30 entries on a 360 dp-wide screen, the width is 10 + 300 + 150 = 460
        // dp, and the height is the 260 dp baseline plus 45 dp for labels.
        chartWidth = (stepWidth * size).toFloat()
        val w: Float
        val h: Float
        w = 10 + chartWidth + centerOffset
        h = info.base.y + BOTTOM_MARGIN
        val width = (w * density).toInt()
        val height = (h * density).toInt()
        setMeasuredDimension(width, height)
    }

    /**
     * Constants
     */
    companion object {
        private const val BOTTOM_MARGIN = 45
        private const val MONTH_TEXT_ALIGNMENT_REVISION = 4f
    }

    /**
     * Properties
     */
    var listener: ChartViewInterface? = null
    var chartData: List<ChartData>? = null
    var minValue: Float = 60f           // value to show as chart bottom
    var maxValue: Float = 150f           // value to show as chart top

    /**
     * Fixed when the view is constructed; onDraw compares it only with entry 0 and counts the six
     * following days from it.
     */
    private val baseDate: Date = Date()  // 右端の日付が0（未来になりかねないが）
    /**
     * Java callers set this through setWidth.
     */
    @set:JvmName("setWidth")
    var chartWidth: Float = 0f
    private val stepWidth = 10

    var goal: Int? = null
    val density: Float = context.resources.displayMetrics.density

    // Painters
    private val axisPaint: Paint
    private val goalPaint: Paint
    private val bottomPaint: Paint
    private val gridPaint: Paint
    private val dayPaint: Paint
    private val monthPaint: Paint
    enum class HorizonLineType {
        Axis,
        Bottom,
        Goal
    }
    //-- For chart information
    // constraints
    private val chartHeight = 230
    private val info = ChartInfo(1200, chartHeight, PointF(0f, 260f))
    /**
     * Counts the horizontal levels including the baseline; a value below 2 leaves the loop in
     * onDraw with nothing to draw.
     */
    var axisCount: Int = -1

    // space to the right of the chart, in dp
    private val centerOffset: Float

    // The names GraphScrollView reads the geometry by, in dp: the chart's base point, the width of
    // a day, the width of the bars, the space left of them and the space right of them.
    val data: ChartInfo get() = info
    val dayWidth: Int get() = stepWidth
    val contentWidth: Float get() = chartWidth
    val margin = 10f
    val trailingSpace: Float get() = centerOffset

    /**
     * Initialize
     */
    init {
        axisPaint = Paint(0).apply {
            pathEffect = DashPathEffect(floatArrayOf(10f, 10f), 0f)
            style = Paint.Style.STROKE
            color = ContextCompat.getColor(context, R.color.colorMarkBlue)
            strokeWidth = 1f * density
        }

        goalPaint = Paint(0).apply {
            pathEffect = DashPathEffect(floatArrayOf(10f, 10f), 0f)
            style = Paint.Style.STROKE
            color = ContextCompat.getColor(context, R.color.colorPinkDeep)
            // Rounds the stroke to whole pixels: 3 dp at density 2.625 is 7.875 px, which becomes
            // 8.
            strokeWidth = (3f * density + 0.5f).toInt().toFloat()
            alpha = 100
        }

        bottomPaint = Paint(0).apply {
            color = Color.GRAY
            strokeWidth = 1f * density
        }

        gridPaint = Paint(0).apply {
            color = Color.LTGRAY
            style = Paint.Style.FILL_AND_STROKE
            strokeWidth = 1f * density
            pathEffect = DashPathEffect(floatArrayOf(2f, 2f), 0f)
        }

        // Flag 1 is Paint.ANTI_ALIAS_FLAG, so only the two text paints are anti-aliased.
        dayPaint = Paint(1).apply {
            textSize = 12f * density
        }

        monthPaint = Paint(1).apply {
            textSize = 12f * density
            textAlign = Paint.Align.LEFT
        }

        // Half the screen width in dp, minus 30: a 360 dp screen leaves 150 dp right of the bars,
        // where the future days are drawn.
        centerOffset = ((context.resources.displayMetrics.widthPixels).toFloat() / density) / 2 - 30
    }

}
