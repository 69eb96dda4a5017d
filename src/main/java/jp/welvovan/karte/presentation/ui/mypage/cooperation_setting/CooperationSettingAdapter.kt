/*
 * An adapter that reads its rows directly from the view model's cooperationModels LiveData and
 * keeps no copy of its own. Each row's serviceCode picks its title, and codes ending in _section
 * are headers with no status text and no click. Taps on service rows go back to the view model
 * through onCooperationClick, with the row's position and service code.
 */
package jp.welvovan.karte.presentation.ui.mypage.cooperation_setting

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.welvovan.karte.R

/** The rows of the cooperation list: section titles, and services with their link status (a tap picks one). */
class CooperationSettingAdapter(private val context: Context, private val viewModel: CooperationSettingViewModel) :
    RecyclerView.Adapter<CooperationSettingAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.cooperationName)
        val status: TextView = view.findViewById(R.id.cooperationStatus)
    }

    /**
     * A null LiveData value shows an empty list, and the adapter has to be notified whenever that
     * value changes.
     */
    override fun getItemCount() = viewModel.cooperationModels.value?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.view_cooperation_setting_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = viewModel.getModelAt(position)
        val isSection = model.serviceCode.endsWith("_section")
        // Any code not listed here, including unknown ones, falls back to the Health Connect name.
        holder.name.text = context.getString(when (model.serviceCode) {
            "activity_section" -> R.string.cooperation_section_activity
            "ark_section" -> R.string.cooperation_section_ark
            "tnt_section" -> R.string.cooperation_section_tnt
            "fbt" -> R.string.cooperation_name_fbt
            "ark" -> R.string.cooperation_name_ark
            "tnt" -> R.string.cooperation_name_tnt
            else -> R.string.cooperation_name_health_connect
        })
        holder.status.visibility = if (isSection) View.GONE else View.VISIBLE
        // Status 1 shows linked and every other value shows unlinked; section rows get this text
        // too but keep it hidden.
        holder.status.setText(if (model.status == 1) R.string.cooperation_linked else R.string.cooperation_unlinked)
        // Section rows are reset to a null listener because holders are recycled; otherwise a
        // service row's listener could stay on a reused header.
        holder.itemView.setOnClickListener(if (isSection) null else View.OnClickListener {
            viewModel.onCooperationClick(position, model.serviceCode)
        })
    }
}
