/*
 * Binds the prescription transmit screen to its view model. The adapter shows the chosen photos as
 * square tiles, and three text watchers copy the message, phone and mail fields into the view
 * model. Every field edit goes through FieldTextWatcher, which writes the new text with the
 * subclass's changed and then calls updateTransmitState, so the transmit state is recomputed after
 * each keystroke. The top-level onReceiveDateClick lets the layout binding ask the view model for
 * the facility's business days.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit

import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import jp.welvovan.karte.utils.ImageFileUtils

/** The chosen images, three a row; a tap opens the image in the viewer. */
class PrescriptionImageAdapter(private val viewModel: PrescriptionTransmitViewModel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = viewModel.photoList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each tile is a square one third of the screen width wide, so three fill a row; for
        // example, a 1080-pixel-wide screen gives 360-pixel tiles.
        val size = parent.resources.displayMetrics.widthPixels / 3
        return object : RecyclerView.ViewHolder(ImageView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(size, size)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val photo = viewModel.photoList[position]
        (holder.itemView as ImageView).setImageBitmap(ImageFileUtils.loadBitmap(300, photo.imageId, holder.itemView.context, photo.prescriptionImage))
        // The position is read when the tile is tapped, not when it is bound, so it stays correct
        // after rows move. It is posted to messageResIdLiveData as it is.
        holder.itemView.setOnClickListener { viewModel.messageResIdLiveData.value = holder.bindingAdapterPosition }
    }
}

/** Base of the fields' watchers: hands each new text to [changed]. */
abstract class FieldTextWatcher(private val activity: PrescriptionTransmitActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        // A null Editable is passed on as the empty string. changed must run before
        // updateTransmitState so that the state is computed from the new text.
        activity.viewModel.changed(s?.toString().orEmpty())
        activity.viewModel.updateTransmitState()
    }

    abstract fun PrescriptionTransmitViewModel.changed(text: String)
}

/** The message to the pharmacy. */
class MessageTextWatcher(activity: PrescriptionTransmitActivity) : FieldTextWatcher(activity) {
    override fun PrescriptionTransmitViewModel.changed(text: String) { remarks = text }
}

/** The contact phone number. */
class TelTextWatcher(activity: PrescriptionTransmitActivity) : FieldTextWatcher(activity) {
    override fun PrescriptionTransmitViewModel.changed(text: String) { phoneNumber = text }
}

/** The contact mail address. */
class MailTextWatcher(activity: PrescriptionTransmitActivity) : FieldTextWatcher(activity) {
    override fun PrescriptionTransmitViewModel.changed(text: String) { email = text }
}

/** The receive-date row's tap (for the binding: Java can't tell this call from the field's getter). */
fun onReceiveDateClick(viewModel: PrescriptionTransmitViewModel) = viewModel.getFacilityBusinessDays()
