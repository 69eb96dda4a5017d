/*
 * Draws the photo grid directly from PhotoSelectViewModel.photoSelectList and keeps no copy of its
 * own. Each cell is a square of itemSize pixels, and its selected state is read from the view
 * model by position. Taps and long presses go to PhotoClickListener and PhotoLongClickListener,
 * which are built per bind with the cell's position; the long press ends up at the listener.
 */
package jp.welvovan.karte.presentation.ui.photo_select

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import databinding.AdapterPhotoSelectBinding as PhotoSelectItemBinding
import jp.welvovan.karte.models.photo_select.PhotoSelectModel

/**
 * 写真選択Activityの写真選択リストのRecyclerView用Adapter
 *
 * @param context 関連付けるContext
 */
class PhotoSelectAdapter(
    protected val context: Context,
    private val itemSize: Int,
    internal val viewModel: PhotoSelectViewModel
) : RecyclerView.Adapter<PhotoSelectAdapter.PhotoViewHolder>() {

    /**
     * リストの要素に対する操作のリスナー
     */
    var listener: OnPhotoSelectListener? = null

    /**
     * 写真選択リスト用のViewHolderクラス
     */
    inner class PhotoViewHolder(val binding: PhotoSelectItemBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * リストの要素の件数を返す
     */
    override fun getItemCount(): Int {
        /**
         * A null list counts as empty, so nothing is drawn before the first load.
         */
        return viewModel.photoSelectList.value?.size ?: 0
    }

    /**
     * 表示する要素のViewを生成して、必要なViewHolderをセットして返す
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        return PhotoViewHolder(
            PhotoSelectItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    /**
     * 要素の指定のindexをViewHolderにセットする
     */
    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        holder.binding.apply {
            // itemSize comes from the Activity's width calculation, which keeps every cell square.
            cell.layoutParams.width = itemSize
            cell.layoutParams.height = itemSize
            // Holders are recycled, so the old picture is cleared before the binding loads the new
            // one.
            picture.setImageDrawable(null)
            cell.isSelected = this@PhotoSelectAdapter.viewModel.isSelected(position)
            index = position
            viewModel = this@PhotoSelectAdapter.viewModel
            // This applies index and viewModel at once, so a recycled cell doesn't briefly show
            // its previous item.
            executePendingBindings()

            // New listeners are attached on every bind so that they capture this bind's position.
            cell.setOnClickListener(PhotoClickListener(this@PhotoSelectAdapter, position, holder))
            cell.setOnLongClickListener(PhotoLongClickListener(this@PhotoSelectAdapter, position))
        }
    }

    /**
     * Ids follow the position, not the photo: position 0 gives 5000 and position 3 gives 5003.
     */
    override fun getItemId(position: Int) = position + 5000L

    /**
     * 写真選択リスナー
     */
    interface OnPhotoSelectListener {

        /**
         * 写真が長押しされたときに呼ばれる
         */
        fun onLongSelected(item: PhotoSelectModel)
    }
}
