/*
 * Shows the device catalog as a vertical list and reports a tapped entry to a listener, usually
 * the host activity. The view binding exists only between onCreateView and onDestroyView, and the
 * adapter is wired up in onActivityCreated, which runs after the view exists. Each row asks its
 * item's installCheck whether the entry counts as installed, and that choice sets both the title
 * text and a detail indicator. onResume rebinds every row, so the install state is checked again
 * each time the fragment comes back to the foreground. A click goes from the row view to the
 * adapter, then to a position, then to the fragment's listener, which gets the matching item.
 */
package jp.welvovan.karte.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import databinding.FragmentPeripheralsBinding
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.setVisible
import jp.welvovan.karte.ui.fragment.PeripheralItem.*

class PeripheralsFragment : Fragment() {

    // The order here is both the display order and the index space for clicks: the adapter gets
    // this same list, so position 3 on screen is items[3] in the click callback.
    private val items = arrayListOf<PeripheralItem>(
        AndBloodPressureItem,
        AndWeightItem,
        AndWristbandItem,
        EcomBloodPressureItem,
        OmronBloodPressureItem,
        TelmoBloodPressureItem,
        TelmoBloodGlucoseItem,
        TelmoActivityItem,
        TelmoBodyCompositionItem,
        ArkrayGlucoseBlackItem,
        ArkrayGlucosePlusCareItem,
        ArkrayGlucosePlaimItem,
        SanwaGlucoseNeoItem,
        SanwaGlucoseAiItem,
        SanwaGlucoseAcuaItem,
        OmronConnect
    )

    // Set to null outside the view lifecycle; the !! uses below are valid only between
    // onCreateView and onDestroyView.
    private var binding: FragmentPeripheralsBinding? = null

    // Filled from the host in onAttach when the host implements the interface, or assigned
    // directly by a caller; cleared in onDetach so a detached host is not kept.
    var listener: PeripheralInterface? = null

    interface PeripheralInterface {
        fun onPeripheralSelected(item: PeripheralItem)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Safe to dereference here because onCreateView has already set binding before this
        // callback runs.
        binding!!.recyclerView.layoutManager = LinearLayoutManager(context)
        binding!!.recyclerView.addItemDecoration(
            DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        )

        binding!!.recyclerView.adapter = MyAdapter(items).also {
            it.itemClickListener = object : MyAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    // A tap while no listener is set is silently dropped.
                    listener?.onPeripheralSelected(items[position])
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface leaves any listener assigned from outside
        // untouched.
        if (context is PeripheralInterface) {
            listener = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentPeripheralsBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the view hierarchy, which may be destroyed while the
        // fragment instance lives on.
        binding = null
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onResume() {
        super.onResume()
        // Forces onBindViewHolder to run again for visible rows, so installCheck is re-evaluated;
        // for example, a row updates after the user installs the checked app and returns.
        binding!!.recyclerView.adapter?.notifyDataSetChanged()
    }

    class MyAdapter(
        private val items: ArrayList<PeripheralItem>
    ) : RecyclerView.Adapter<MyAdapter.ItemViewHolder>(), View.OnClickListener {

        /**
         * Held only while attached, because onClick needs it to turn a clicked view into an
         * adapter position.
         */
        private var recyclerView: RecyclerView? = null
        var itemClickListener: OnItemClickListener? = null

        interface OnItemClickListener {
            fun onItemClick(position: Int)
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            this.recyclerView = recyclerView
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val item = items[position]

            holder.modelText.text = item.modelName
            holder.iconView.setImageResource(item.iconRes)

            // Entries with no installCheck count as not installed, so they show title and keep the
            // detail indicator off.
            val isInstalled = item.installCheck?.invoke(holder.itemView.context) ?: false

            holder.detailContainer.setVisible(isInstalled)
            holder.titleText.text = if (isInstalled) {
                item.installedTitle
            } else {
                item.title
            }
        }

        override fun onClick(view: View) {
            // The position is resolved at click time rather than stored per view, because views
            // are recycled across positions; a click after detachment returns here with no
            // callback.
            val index = recyclerView?.getChildAdapterPosition(view) ?: return
            itemClickListener?.onItemClick(index)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.row_peripheral, parent, false)
            // All rows share this adapter as their click handler; onClick works out which row was
            // tapped.
            view.setOnClickListener(this)

            return ItemViewHolder(view)
        }

        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            super.onDetachedFromRecyclerView(recyclerView)
            this.recyclerView = null
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Looks up the four child views once per inflated row, so binding does no findViewById
         * calls.
         */
        class ItemViewHolder(
            itemView: View
        ) : RecyclerView.ViewHolder(itemView) {

            val titleText: TextView = itemView.findViewById(R.id.title)
            val modelText: TextView = itemView.findViewById(R.id.model)
            val iconView: ImageView = itemView.findViewById(R.id.icon)
            val detailContainer: View = itemView.findViewById(R.id.viewHasDetail)
        }
    }
}
