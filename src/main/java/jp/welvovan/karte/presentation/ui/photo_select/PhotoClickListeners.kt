/*
 * Tap and long-press handlers for one cell of the photo picker grid. Both work on the selection
 * kept in the adapter's view model, and a tap ends by syncing the cell's selected look with that
 * selection.
 */
package jp.welvovan.karte.presentation.ui.photo_select

import android.view.View
import jp.welvovan.karte.R

/** A tap on a photo: chooses it, or takes it back; one choice replaces the other in single mode. */
class PhotoClickListener(
    private val adapter: PhotoSelectAdapter,
    private val position: Int,
    private val holder: PhotoSelectAdapter.PhotoViewHolder
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val viewModel = adapter.viewModel
        val conditions = viewModel.conditions
        when {
            viewModel.isSelected(position) -> viewModel.deselectPhoto(position)
            conditions.selectMode == SelectModeType.SINGLE -> {
                viewModel.selectedPhotos.clear()
                viewModel.selectPhoto(position)
                adapter.notifyDataSetChanged()
            }
            // Photos chosen before this screen (selectedNowNum) count toward the limit. With 2
            // earlier, 1 picked here and a max of 3, 2 + 1 >= 3, so the max-over message is shown
            // and nothing is added.
            conditions.selectedNowNum + viewModel.selectedPhotos.size >= conditions.selectItemMaxNum ->
                viewModel.dialogMessage.value = viewModel.context.getString(R.string.photo_select_max_over, conditions.selectItemMaxNum)
            else -> viewModel.selectPhoto(position)
        }
        holder.binding.cell.isSelected = viewModel.isSelected(position)
        adapter.notifyItemChanged(position)
    }
}

/** A long press on a photo: shows it large. */
class PhotoLongClickListener(private val adapter: PhotoSelectAdapter, private val position: Int) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        adapter.listener?.onLongSelected(adapter.viewModel.getPhoto(position))
        // Returning true consumes the press, so no tap follows it.
        return true
    }
}
