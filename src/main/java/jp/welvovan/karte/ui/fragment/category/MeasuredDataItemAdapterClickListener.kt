/*
 * Callback for a tap on a list row, with its position and id string.
 */
package jp.welvovan.karte.ui.fragment.category

interface MeasuredDataItemAdapterClickListener {
    fun onItemClick(position: Int, id: String)
}
