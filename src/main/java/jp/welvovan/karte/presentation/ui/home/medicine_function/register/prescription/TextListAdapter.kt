/*
 * A reusable single-choice list whose items, selected index and pick action are lambdas evaluated
 * on every call, so after a notify the rows reflect the owner's current data. The row whose
 * position equals selected() is set to the selected state; a value outside the list, such as -1,
 * marks no row. A tap passes the row's position at tap time to onPick.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A list of texts to pick one from (the selection screens' rows): the chosen row is marked, a tap picks a row. */
open class TextListAdapter(
    private val items: () -> List<String>,
    private val selected: () -> Int,
    private val onPick: (Int) -> Unit
) : RecyclerView.Adapter<TextListAdapter.Holder>() {
    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun getItemCount() = items().size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(TextView(parent.context).apply { setPadding(32, 32, 32, 32) })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = items()[position]
        holder.text.isSelected = position == selected()
        holder.text.setOnClickListener { onPick(holder.bindingAdapterPosition) }
    }
}
