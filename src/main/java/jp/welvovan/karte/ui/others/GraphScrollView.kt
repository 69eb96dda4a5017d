/*
 * Wraps one chart child, either ChartView or MotionChartView, in a horizontal scroller that maps
 * day indices to pixel scroll positions and reports scroll events. The scroll methods turn an
 * index into x from the child's dayWidth, density and margin. onScrollChanged works the other way:
 * it derives the day under the screen centre, refreshes the start and end offsets, stores
 * positionX and fires listener callbacks. The scrollPending flag is shared by touch handling,
 * scrollToCenter and onScrollChanged, and must be set before onEndReached can fire.
 */
package jp.welvovan.karte.ui.others

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import jp.welvovan.karte.utils.NetworkUtils

class GraphScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    interface GraphScrollViewListener {
        fun onStartReached()
        fun onEndReached()
        fun onScrolled()
    }

    companion object {
        internal const val INITIAL_X = 0
    }

    var listener: GraphScrollViewListener? = null
    /**
     * In px
     */
    var startOffset: Float = 0f
    /**
     * In px
     */
    var endOffset: Float = 0f

    var positionX: Int = INITIAL_X

    internal var scrollPending: Boolean = false

    init {
        initScrollView()
    }

    private fun initScrollView() {
        // Returning false lets HorizontalScrollView still handle the touch, so normal scrolling
        // keeps working.
        setOnTouchListener { _, _ ->
            // A touch arms the end-reached callback again.
            scrollPending = true
            false
        }
    }

    fun scrollToIndex(index: Int) {
        val child = getChildAt(0)
        if (child is ChartView) {
            // The target adds the stored positionX, so the move is relative to the last scroll.
            // For example, index 2, dayWidth 50, density 2 and positionX 100 give 300 px.
            scrollTo((index * child.dayWidth * child.density + positionX).toInt(), 0)
        } else if (child is MotionChartView) {
            scrollTo((index * child.dayWidth * child.density + positionX).toInt(), 0)
        }
    }

    fun scrollToCenter(index: Int) {
        val child = getChildAt(0)
        if (child is ChartView) {
            val screenWidthInPx = child.context.resources.displayMetrics.widthPixels
            val displayedWidth = screenWidthInPx.toFloat() / child.density
            val offset = child.dayWidth
            // Works in dp so that day index - 1 lands mid-screen. For example, index 5, dayWidth
            // 40 and displayedWidth 360 give 4*40 - (180 - 40) = 20, before margin is added and
            // the sum is scaled by density.
            val position = (index - 1) * offset - (displayedWidth / 2 - offset)
            scrollPending = true
            scrollTo(((position + child.margin) * child.density).toInt(), 0)
        } else if (child is MotionChartView) {
            val screenWidthInPx = child.context.resources.displayMetrics.widthPixels
            val displayedWidth = screenWidthInPx.toFloat() / child.density
            val offset = child.dayWidth
            val position = (index - 1) * offset - (displayedWidth / 2 - offset)
            scrollPending = true
            scrollTo(((position + child.margin) * child.density).toInt(), 0)
        }
    }

    override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
        super.onScrollChanged(x, y, oldX, oldY)
        val child = getChildAt(0)
        // The largest x the scroller can reach, which is the child width minus the viewport width.
        val maxEnd = child.measuredWidth - measuredWidth
        if (child is ChartView) {
            val pos = (-child.info.base.x + x.toFloat() / child.density)
            val childStart = child.contentWidth - (pos + child.dayWidth) -
                    (child.context.resources.displayMetrics.widthPixels / child.density / 2 - child.dayWidth)
            // Rounding to the nearest whole day count gives the index whose column sits at the
            // screen centre.
            val selectedIndex = Math.round((childStart + child.margin) / child.dayWidth)
            child.listener?.onItemSelected(selectedIndex)
            startOffset = child.margin * child.density
            endOffset = child.trailingSpace * child.density
            positionX = x
            if (x != oldX) {
                listener?.onScrolled()
                // Fires only on the scroll that crosses startOffset while moving left. Returning
                // here skips the end check for that event.
                if (x <= oldX && x <= startOffset && oldX > startOffset) {
                    listener?.onStartReached()
                    return
                }
                // Fires once per crossing into the trailing end region while moving right, and
                // only if a touch or scrollToCenter has set scrollPending.
                if (x >= oldX && x >= maxEnd - endOffset && oldX < maxEnd - endOffset && scrollPending) {
                    listener?.onEndReached()
                    // With no network the flag stays set, so the next crossing fires onEndReached
                    // again.
                    if (NetworkUtils.isNetworkConnect(context)) {
                        scrollPending = false
                    }
                }
            }
        } else if (child is MotionChartView) {
            val pos = (-child.data.base.x + x.toFloat() / child.density)
            val childStart = child.contentWidth - (pos + child.dayWidth) -
                    (child.context.resources.displayMetrics.widthPixels / child.density / 2 - child.dayWidth)
            Math.round((childStart + child.margin) / child.dayWidth)
            child.listener?.onItemSelected()
            startOffset = child.margin * child.density
            endOffset = child.trailingSpace * child.density
            positionX = x
            if (x != oldX) {
                listener?.onScrolled()
                if (x <= oldX && x <= startOffset && oldX > startOffset) {
                    listener?.onStartReached()
                    return
                }
                if (x >= oldX && x >= maxEnd - endOffset && oldX < maxEnd - endOffset && scrollPending) {
                    listener?.onEndReached()
                    if (NetworkUtils.isNetworkConnect(context)) {
                        scrollPending = false
                    }
                }
            }
        }
    }
}
