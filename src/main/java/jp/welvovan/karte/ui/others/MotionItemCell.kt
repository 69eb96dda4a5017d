/*
 * Shows one motion record as labelled text fields above an embedded MotionGraphView that fades in.
 * bindItems fills the text through setData, then hands the recent items and the goal to the graph.
 * After that it starts the fade-in at most once per graph. Passing update as true swaps in a fresh
 * graph and re-arms that guard. setOtherDayData fills only the text and hides the graph line.
 */
package jp.welvovan.karte.ui.others

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import databinding.ItemMotionCellBinding as MotionItemCellBinding
import jp.welvovan.karte.R
import jp.welvovan.karte.viewmodel.MotionViewModel
import util.DateFormatter
import util.HexUtil

class MotionItemCell @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = DEFAULT_FLAGS
) : LinearLayout(context, attrs, defStyle) {

    interface Start6DaysAnimationListener {
        fun onAnimationStart()
    }

    /**
     * Replaced with a new instance whenever bindItems runs with update true; the old view is
     * removed from the wrapper first.
     */
    private var graphView: MotionGraphView = MotionGraphView(context)

    val binding: MotionItemCellBinding = MotionItemCellBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Set by the first bindItems call and cleared only by an update, so later binds refresh data
     * without restarting the fade.
     */
    private var animationStarted = false

    private val lock = Any()

    init {
        binding.motionGraphWrapper.addView(graphView)
        binding.motionItemDisplayButton.setOnClickListener(MotionItemCellClickListener(this))
    }

    /**
     * Text, recent items and goal are always applied, even when the fade has already run.
     */
    fun bindItems(motionItems: MotionViewModel.MotionItems, recentMotionItems: ArrayList<MotionViewModel.MotionItems>, targetSteps: Int?, update: Boolean) {
        binding.motionGraphLine.visibility = View.VISIBLE

        if (update) {
            animationStarted = false
            binding.motionGraphWrapper.removeAllViews()
            graphView = MotionGraphView(context)
            binding.motionGraphWrapper.addView(graphView)
        }
        setData(motionItems)
        graphView.recentMotionItems = recentMotionItems
        graphView.goal = targetSteps

        // recentMotionItems must hold at least one entry, because its first element decides
        // whether a step count exists; an empty list throws IndexOutOfBoundsException here.
        val hasStepCount = recentMotionItems[0].item.record_data?.step_count != null
        // The flag is checked and set under the lock, so only one caller goes on to start the
        // fade; every later caller returns here with its data already applied.
        synchronized(lock) {
            when (animationStarted) {
                true -> return
                false -> animationStarted = true
            }
        }
        val graph = graphView
        val animationListener = MotionItemCellAnimationListener(this)
        // Fade in the graph's entries in order, only once per graph
        synchronized(graph.animationLock) {
            // A second guard on the graph itself, so the same graph is never faded twice.
            if (!graph.isAnimationStarted) {
                graph.isAnimationStarted = true
                graph.animateAlpha(0, "alpha0", null)
                graph.animateAlpha(1, "alpha1", null)
                graph.animateAlpha(2, "alpha2", null)
                graph.animateAlpha(3, "alpha3", null)
                graph.animateAlpha(4, "alpha4", null)
                // With a step count, paint slot 6 is made fully opaque at once and only index 5's
                // fade reports to the listener; without one, indices 5 and 6 both fade and no
                // listener is attached.
                if (hasStepCount) {
                    graph.primaryPaints[6].alpha = 255
                    graph.secondaryPaints[6].alpha = 255
                    graph.animateAlpha(5, "alpha5", animationListener)
                } else {
                    graph.animateAlpha(5, "alpha5", null)
                    graph.animateAlpha(6, "alpha6", null)
                }
            }
        }
    }

    /**
     * Fills the text only; the graph view and its fade state are left as they are.
     */
    fun setOtherDayData(motionItems: MotionViewModel.MotionItems) {
        binding.motionGraphLine.visibility = View.GONE
        setData(motionItems)
    }

    /**
     * Resets only the value fields; labels, date and background are untouched, so setData sets the
     * background itself after calling this.
     */
    fun clearValues() {
        with(binding) {
            motionDeviceValue.text = "-"
            motionStepsValue.text = "-"
            motionDistanceValue.text = "-"
            motionCaloriesValue.text = "-"
            activityTimeValue.text = "-"
        }
    }

    private fun setData(motionData: MotionViewModel.MotionItems) {
        val item = motionData.item
        with(binding) {
            motionDate.text = DateFormatter.format(item.record_date)
            // Each label is its string resource followed by a full-width colon.
            motionDeviceLabel.text = String.format("%s%s", resources.getString(R.string.motionDevice), "：")
            motionCaloriesLabel.text = String.format("%s%s", resources.getString(R.string.motionCalories), "：")
            motionDistanceLabel.text = String.format("%s%s", resources.getString(R.string.motionDistance), "：")
            motionStepsLabel.text = String.format("%s%s", resources.getString(R.string.motionSteps), "：")

            // A present record fills every value field and uses the panel fill color; a missing
            // record falls to clearValues and the page background color.
            item.record_data?.let { recordData ->
                motionDeviceValue.text = when (recordData.device_sid) {
                    "googlefitBatch" -> "Google Fit"
                    "ark", "ark2" -> "アークレイ"
                    "skk", "skk2" -> "三和化学研究所"
                    "tnt" -> "タニタ"
                    "trm" -> "テルモ"
                    "fbt" -> "Fitbit"
                    "gft" -> "Google Fit"
                    "apl" -> "Apple"
                    "omr", "omn" -> "オムロン"
                    "omc" -> "オムロンコネクト"
                    "a&d" -> "A&D"
                    "healthConnect" -> "ヘルスコネクト"
                    "omm" -> "MediaLink"
                    // A null sid gets its own label, separate from the fallback used for any
                    // unrecognised sid.
                    null -> "手入力"
                    else -> "その他"
                }
                motionStepsText.visibility = View.VISIBLE
                // Thousands are grouped in the default locale, e.g. 12345 becomes 12,345; a
                // missing value shows a dash.
                motionStepsValue.text = recordData.step_count?.let { "%,d".format(it) } ?: "-"
                motionDistanceValue.text = recordData.distance?.let { HexUtil.format(it.toFloat()) } ?: "-"
                motionCaloriesValue.text = recordData.calories?.let { HexUtil.format(it.toFloat()) } ?: "-"
                activityTimeValue.text = recordData.walking_time?.let { "%,d".format(it) } ?: "-"
                setBackgroundColor(ContextCompat.getColor(context, R.color.dashboardPanelFill))

            } ?: run {
                clearValues()
                setBackgroundColor(ContextCompat.getColor(context, R.color.pageBackground))
            }
        }
    }

    companion object {
        /**
         * Passed as the default defStyle, so no default style attribute is applied unless a caller
         * supplies one.
         */
        const val DEFAULT_FLAGS = 0
    }
}
