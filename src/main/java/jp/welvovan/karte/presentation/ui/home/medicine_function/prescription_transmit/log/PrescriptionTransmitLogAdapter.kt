/*
 * Shows thumbnails of the images already sent as square tiles one third of the screen wide, loaded
 * by Glide from imageThumbnail. A tap posts the tile's position to imageClickEvents so the viewer
 * can open that image.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.log

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

/** The images sent, three a row; a tap opens one in the viewer. */
class PrescriptionTransmitLogAdapter(private val viewModel: PrescriptionTransmitLogViewModel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = viewModel.prescriptionImages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val size = parent.resources.displayMetrics.widthPixels / 3
        return object : RecyclerView.ViewHolder(ImageView(parent.context).apply { layoutParams = ViewGroup.LayoutParams(size, size) }) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Because Glide is tied to the item view, a load still running is cleared when the view is
        // recycled and loaded again for another row.
        Glide.with(holder.itemView).load(viewModel.prescriptionImages[position].imageThumbnail).into(holder.itemView as ImageView)
        holder.itemView.setOnClickListener { viewModel.imageClickEvents.value = holder.bindingAdapterPosition }
    }
}
