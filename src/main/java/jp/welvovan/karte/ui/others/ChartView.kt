/*
 * Draws a daily value chart. setData stores the entries, the value range and an optional goal;
 * requestLayout then makes onMeasure size the view from the entry count, and invalidate makes
 * onDraw paint it. Geometry is computed in dp and multiplied by density only at each canvas call.
 * X runs leftward from data index 0, and y runs upward from a baseline at 260 dp. onDraw paints
 * date columns, grid lines, the goal line, per-series segments and then markers, using pointXs and
 * pointYs to carry each series' previous point from one entry to the next.
 */
package jp.welvovan.karte.ui.others

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.annotation.Keep
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ChartView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = DEFAULT_OFFSET
) : View(context, attrs, defStyleAttr) {
    companion object {

        const val DEFAULT_OFFSET = 0
    }

    // Only base.y is read in this class; it is the canvas y, in dp, of minValue and of the lowest
    // grid line.
    @Keep
    data class ChartInfo(
        val width: Int,
        val height: Int,
        val base: PointF
    )

    enum class ChartPointType {
        /** ひし形 */
        Diamond,
        /** 丸 */
        Circle,
        /** 三角 */
        Triangle,
        /** 四角 */
        Square
    }

    // A null or negative value draws no marker and breaks the series line at this entry; paint is
    // used both for the marker and for the segment leading into it.
    @Keep
    data class ChartPointDef(val value: Float?, val paint: Paint, val type: ChartPointType)

    // scale must be a yyyy-MM-dd date, because onDraw parses it with SimpleDateFormat and
    // drawDateLabel reads month and day from its dash-separated parts. A point's position in
    // points identifies its series across entries.
    @Keep
    data class ChartData(val scale: String, val points: List<ChartPointDef>)

    var listener: ChartViewInterface? = null
    interface ChartViewInterface {
        fun onItemSelected(position: Int)
    }


    val density: Float = context.resources.displayMetrics.density
    // Per series, the dp position of the last drawn point, or null after a gap; setData sizes it
    // to the longest points list and onDraw rewrites it.
    private var pointYs: ArrayList<Float?>? = null
    private var pointXs: ArrayList<Float?>? = null

    // Captured once at construction, so week alignment and date columns stay relative to that
    // moment for the life of the view.
    val today: Date = Date()
    // Horizontal dp distance between consecutive data entries.
    val dayWidth = 10

    private var maxValue = 150f
    private var minValue = 60f

    private var data: List<ChartData>? = null

    // Content width in dp, set in onMeasure to the entry count times dayWidth; dayToX measures
    // from its right end.
    var width: Float = 0f

    /** Width of the plotted days, in dp. */
    val contentWidth: Float
        get() = width

    // Used only to count grid lines: dayCount - 1 = 6 steps above the baseline.
    private val dayCount = 7
    private val gridPaint: Paint = Paint(0)
    private val dashPaint: Paint = Paint(0)

    private var goal: GoalDef? = null

    // Vertical dp span between minValue and maxValue.
    private val chartHeight = 230
    private val bottomMargin = 20
    val info = ChartInfo(1200, 230, PointF(0f, 260f))
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    // Half the screen width in dp, less 30, added after the content; day columns with positive
    // offsets from drawDayColumn land in this space.
    val trailingSpace =  context.resources.displayMetrics.widthPixels / density / 2 - 30.0f
    val margin = 10f


    init {
        gridPaint.color = Color.GRAY
        gridPaint.strokeWidth = 1.0f.ppp

        dashPaint.color = Color.LTGRAY
        dashPaint.style = Paint.Style.FILL_AND_STROKE
        dashPaint.strokeWidth = 1.0f.ppp
        dashPaint.pathEffect = DashPathEffect(floatArrayOf(2.0f, 2.0f), 0f)

        textPaint.textSize = 12.0f.ppp
    }

    // Maps value linearly onto 0..chartHeight, then flips it through toY. For example, with min 60
    // and max 150, the value 105 gives 45 / 90 * 230 = 115, so y = 260 - 115 = 145 dp. Equal min
    // and max give a non-finite y.
    private fun valueToY(value: Float): Float {
        val y = (value - minValue) / (maxValue - minValue) * chartHeight
        return toY(y)
    }

    // Counts offsets leftward from the right edge, where offset 0 sits at width + margin. With 5
    // entries (width 50), index 0 is at 60 dp and index 4 (offset 40) is at 20 dp; negative
    // offsets land to the right of the content.
    private fun dayToX(day: Float): Float {
        return width - day + margin
    }

    // Turns a height above the baseline into a canvas y, which grows downward.
    private fun toY(y: Float): Float {
        return info.base.y - y
    }

    // Spans the full measured width: from 0 through margin, content and trailing space.
    private fun drawGridLine(canvas: Canvas, y: Float) {
        canvas.drawLine(0f * density, toY(y) * density, (margin + width + trailingSpace) * density, toY(y) * density, gridPaint)
    }

    // Builds an M/D label from the second and third dash parts, which drops leading zeros. Missing
    // parts give an empty label, and non-numeric parts make toInt throw NumberFormatException.
    private fun drawDateLabel(canvas: Canvas, x: Float, scale: String) {
        val components = scale.split("-")
        val month = components.getOrNull(1)
        val day = components.getOrNull(2)
        var label = ""
        if (month != null && day != null) {
            label = String.format("%d/%d", month.toInt(), day.toInt())
        }
        // Moves the text start left by half its width, estimated at 6 dp per character, to centre
        // it on the column; "3/15" moves 12 dp.
        val dayToX = dayToX(x + (label.length * 6f / 2))
        // Drawn 15 dp below the baseline, inside the extra height that onMeasure reserves.
        canvas.drawText(label, dayToX * density, toY(-15f) * density, textPaint)
    }

    // Draws the column for date plus offsetDay days. A positive offset gives x = -offsetDay *
    // dayWidth, which dayToX places that many tens of dp to the right of index 0; offset 3, for
    // example, sits 30 dp to its right.
    private fun drawDayColumn(date: Date, canvas: Canvas, offsetDay: Int) {
        val cal = Calendar.getInstance()
        cal.time = date
        cal.add(Calendar.DATE, offsetDay)
        val xdate = cal.time
        val dayOffset = (-offsetDay).toFloat()
        val x = (dayOffset * dayWidth)
        drawVerticalLine(canvas, x)
        // Formats the shifted date back into yyyy-MM-dd because drawDateLabel splits that text.
        val scale = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(xdate)
        drawDateLabel(canvas, x, scale)
    }


    // A dashed line from the baseline up to chartHeight + bottomMargin, which is 250 dp above it.
    private fun drawVerticalLine(canvas: Canvas, x: Float) {
        canvas.drawLine(
            dayToX(x) * density,
            toY(0f) * density,
            dayToX(x) * density,
            toY((chartHeight + bottomMargin).toFloat()) * density,
            dashPaint
        )
    }

    // Replaces the data and the range; min and max must differ for valueToY. requestLayout re-runs
    // onMeasure so that width matches the new entry count before the next onDraw.
    fun setData(data: List<ChartData>, min: Float, max: Float, goal: GoalDef?) {

        this.data = data
        this.minValue = min
        this.maxValue = max

        // Every series slot starts with a placeholder position; onDraw skips segments at entry 0,
        // so a segment never starts from it.
        val pointXs = arrayListOf<Float?>()
        (1..data.fold(0) { acc, d -> maxOf(acc, d.points.size) }).forEach { _ ->
            pointXs.add(dayToX(0f))
        }
        this.pointXs = pointXs
        val pointYs = arrayListOf<Float?>()
        (1..data.fold(0) { acc, d -> maxOf(acc, d.points.size) }).forEach { _ ->
            pointYs.add(valueToY(0f))
        }
        this.pointYs = pointYs
        this.goal = goal

        requestLayout()
        this.invalidate()
    }

    override fun onDraw(context: Canvas) {
        super.onDraw(context)


        val data = this.data ?: return
        if (data.isEmpty()) {
            return
        }

        val today = today

        // 始点時刻を設定
        val firstDay = this.data?.get(0)
        if (firstDay != null) {
            val firstTime = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(firstDay.scale)
            // Whole days between today and the first entry's date, truncated; 10 days and some
            // hours gives 10.
            val firstDayIndex = ((today.time - firstTime.time) / (1000 * 60 * 60 * 24)).toInt()
            //--- 最初の縦罫とテキスト描画
            val initialDay = firstDayIndex % 7
            drawDayColumn(firstTime, context, initialDay)
            //--- 以降1週間単位で描画していく
            (1 until 7).forEach { j ->
                drawDayColumn(firstTime, context, j * 7 + initialDay)
            }
        }

        //--- 今週の最初をラベルつきで描画していく
        val thisWeekFirstDataIndex = data.indexOfFirst {
            // Finds the first entry whose date lies a whole number of weeks before today; with no
            // match, indexOfFirst returns -1, which coerceAtLeast turns into 0.
            val testDay = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(it.scale)
            val testDayInt = ((today.time - testDay.time) / (1000 * 60 * 60 * 24)).toInt()
            testDayInt % 7 == 0
        }.coerceAtLeast(0)
        // Labels every seventh entry starting at that index; an index of 7 or more matches no
        // aIndex % 7, so no columns are drawn here.
        data.forEachIndexed { aIndex, aData ->
            if ((aIndex % 7) == thisWeekFirstDataIndex) {
                val dx = aIndex * dayWidth.toFloat()
                drawVerticalLine(context, dx)
                drawDateLabel(context, dx, aData.scale)
            }
        }

        drawGridLine(context, 0f)

        // Uses integer division: 230 / 6 = 38, so the seven lines sit at 0, 38 … 228 dp and the
        // top one is 2 dp below maxValue.
        val step = chartHeight / (dayCount - 1)
        ((1..dayCount - 1)).forEach {
            drawGridLine(context, it * step.toFloat())
        }

        val goal = this.goal
        if (goal != null) {
            // The goal runs between two entry positions, using the same x and y mapping as the
            // points; without its own paint it uses gridPaint.
            context.drawLine(
                dayToX(goal.startIndex * dayWidth.toFloat()) * density,
                valueToY(goal.startValue) * density,
                dayToX(goal.endIndex * dayWidth.toFloat()) * density,
                valueToY(goal.endValue) * density,
                goal.paint ?: gridPaint
            )
        }


        // The first pass draws only segments, so the markers drawn in the later pass cover the
        // line ends.
        data.forEachIndexed { xIndex, aData ->
            val defs = aData.points
            defs.forEachIndexed { pointIndex, pointDef ->
                val value = pointDef.value
                if (value != null && value >= 0) {
                    val x = dayToX(xIndex * dayWidth.toFloat())
                    val y = valueToY(value)

                    val lastX = pointXs?.get(pointIndex)
                    if (lastX != null) {
                        val lastY = pointYs?.get(pointIndex)
                        // Skipping xIndex 0 stops a series from linking to the placeholder or to a
                        // point left over from a previous draw.
                        if (lastY != null && xIndex != 0) {
                            context.drawLine(lastX * density, lastY * density, x * density, y * density, pointDef.paint)
                        }
                    }
                    this.pointXs?.set(pointIndex, x)
                    this.pointYs?.set(pointIndex, y)
                } else {
                    // Clearing the slot makes the next valid point start a new segment instead of
                    // bridging the gap.
                    this.pointXs?.set(pointIndex, null)
                    this.pointYs?.set(pointIndex, null)
                }
            }
        }

        // The second pass draws one marker per valid value, shaped by its type and filled or
        // stroked according to its paint's style.
        data.forEachIndexed { xIndex, aData ->
            val defs = aData.points

            defs.forEach pointLoop@{ pointDef ->
                val value = pointDef.value ?: return@pointLoop
                if (value < 0) return@pointLoop
                when (pointDef.type) {
                    ChartPointType.Diamond -> {
                        val p = pointDef.paint

                        val x = dayToX(xIndex * dayWidth.toFloat())
                        val y = valueToY(value)

                        // The diamond's corners lie 5 dp from the centre along each axis.
                        val size = 5f
                        val path = Path()
                        path.moveTo((x) * density, (y + size) * density)
                        path.lineTo((x - size) * density, (y) * density)
                        path.lineTo((x) * density, (y - size) * density)
                        path.lineTo((x + size) * density, (y) * density)
                        path.lineTo((x) * density, (y + size) * density)
                        path.close()
                        context.drawPath(path, p)
                    }
                    ChartPointType.Circle -> {
                        val p = pointDef.paint
                        context.drawCircle(
                            dayToX(xIndex * dayWidth.toFloat()) * density,
                            valueToY(value) * density,
                            4f * density,
                            p
                        )
                    }
                    ChartPointType.Triangle -> {
                        val p = pointDef.paint

                        val x = dayToX(xIndex * dayWidth.toFloat())
                        val y = valueToY(value)

                        // The apex sits 5 dp above the centre; the base sits 5 dp below it and is
                        // 10 dp wide.
                        val size = 5f
                        val path = Path()
                        path.moveTo((x) * density, (y - size) * density)
                        path.lineTo((x - size) * density, (y + size) * density)
                        path.lineTo((x + size) * density, (y + size) * density)
                        path.lineTo((x) * density, (y - size) * density)
                        path.close()
                        context.drawPath(path, p)
                    }
                    ChartPointType.Square -> {
                        val p = pointDef.paint

                        val x = dayToX(xIndex * dayWidth.toFloat())
                        val y = valueToY(value)

                        val size = 4f

                        val left = (x - size) * density
                        val right = (x + size) * density

                        val top = (y - size) * density
                        val bottom = (y + size) * density

                        // Rect takes whole pixels, so each edge of the 8 dp square is truncated
                        // toward zero.
                        val rect = Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
                        context.drawRect(rect, p)
                    }
                }


            }

        }
    }

    // Overwrites super's result, so the parent's constraints have no effect. The width is content
    // width plus margin and trailing space, and the height is fixed at base.y + 30 = 290 dp, both
    // converted to pixels.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val readCount = this.data?.size ?: 0
        width = (readCount * dayWidth).toFloat()

        setMeasuredDimension(((margin + width + trailingSpace) * density).toInt(), ((info.base.y + 30) * density).toInt())
    }

    // Converts a dp value to pixels for the paint sizes set in init.
    private val Float.ppp: Float
        get() = this * density

    // startIndex and endIndex are entry indices, mapped through dayToX like the points.
    @Keep
    data class GoalDef(val startIndex: Int, val startValue: Float, val endIndex: Int, val endValue: Float, var paint: Paint? = null)
}
