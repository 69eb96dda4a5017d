/*
 * Fills a RecyclerView grid from the view model's rows: day headings, meal cells and add cells.
 * The adapter reads rows from the view model on every call, and the span lookup lets headings fill
 * a row. The scroll listener asks the view model for more days at either end. Clicks on meal and
 * add cells go back to the view model by position.
 */
package jp.welvovan.karte.presentation.ui.home.food_function.food_list

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import databinding.AdapterFoodListEmptyImageBinding
import databinding.AdapterFoodListImageBinding
import databinding.AdapterFoodListSectionBinding
import jp.welvovan.karte.R
import jp.welvovan.karte.models.food.FoodListType

/** The meal grid: a heading per day over the whole width, then its meals and an add cell, [itemWidth] wide. */
class FoodListAdapter(
    private val context: Context,
    private val itemWidth: Int,
    private val viewModel: FoodListViewModel
) : RecyclerView.Adapter<FoodListAdapter.Holder>() {

    class Holder(val binding: androidx.databinding.ViewDataBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * A null LiveData value means no rows.
     */
    override fun getItemCount() = viewModel.foodListLiveData.value?.size ?: 0

    /**
     * The enum ordinal is the view type, and onCreateViewHolder turns it back with values(), so
     * the two stay matched whatever the enum order.
     */
    override fun getItemViewType(position: Int) = viewModel.getItem(position).type.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val inflater = LayoutInflater.from(parent.context)
        return Holder(when (FoodListType.values()[viewType]) {
            FoodListType.SECTION -> AdapterFoodListSectionBinding.inflate(inflater, parent, false)
            FoodListType.EMPTY_LIST -> AdapterFoodListEmptyImageBinding.inflate(inflater, parent, false)
            FoodListType.NOT_EMPTY_LIST -> AdapterFoodListImageBinding.inflate(inflater, parent, false)
        })
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = viewModel.getItem(position)
        // Set for every row, then cleared for headings, so only cells react to taps. The position
        // is read at click time.
        holder.itemView.setOnClickListener { viewModel.onItemClick(holder.bindingAdapterPosition) }
        when (val binding = holder.binding) {
            is AdapterFoodListSectionBinding -> {
                holder.itemView.setOnClickListener(null)
                binding.date.text = item.groupDate
            }
            is AdapterFoodListImageBinding -> {
                binding.root.layoutParams.width = itemWidth
                // The earliest image time labels the cell. first throws on an empty list, so a
                // meal cell needs at least one image.
                val first = item.foodImages.sortedBy { it.foodImageTime }.first()
                binding.time.text = first.foodImageTime
                // The first non-empty thumbnail among the meal's images, or null when none has
                // one.
                val thumbnail = item.foodImages.firstNotNullOfOrNull { it.foodImageThumbnail?.takeIf(String::isNotEmpty) }
                if (thumbnail == null) {
                    // Clearing cancels any load left from the view's previous row, which could
                    // otherwise replace the placeholder.
                    Glide.with(context).clear(binding.image)
                    binding.image.setImageResource(R.drawable.no_photo)
                }
                else Glide.with(context).load(thumbnail).placeholder(R.drawable.no_photo).into(binding.image)
            }
            is AdapterFoodListEmptyImageBinding -> binding.root.layoutParams.width = itemWidth
        }
    }
}

/** Day headings take the grid's whole width, meals one column. */
class FoodListSpanSizeLookup(private val activity: FoodListActivity) : GridLayoutManager.SpanSizeLookup() {
    /**
     * Returns 3 for headings and 1 for every other row.
     */
    override fun getSpanSize(position: Int) =
        if (activity.viewModel.getItem(position).type == FoodListType.SECTION) 3 else 1
}

/** Loads older days when the grid is scrolled to its end, newer ones when scrolled back to its top. */
class EndlessScrollListener(
    private val activity: FoodListActivity,
    private val layoutManager: RecyclerView.LayoutManager?
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // GridLayoutManager extends LinearLayoutManager, so the grid passes this check; any other
        // manager stops here.
        val manager = layoutManager as? LinearLayoutManager ?: return
        when {
            // Scrolling down with the last row visible asks for older days, and scrolling up with
            // the first row visible asks for newer ones. Either fires on each such scroll event.
            dy > 0 && manager.findLastVisibleItemPosition() >= manager.itemCount - 1 -> activity.viewModel.loadOlder()
            dy < 0 && manager.findFirstVisibleItemPosition() == 0 -> activity.viewModel.loadNewer()
        }
    }
}
