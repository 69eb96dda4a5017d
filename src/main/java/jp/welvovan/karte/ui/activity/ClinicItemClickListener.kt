/*
 * Per-row click listener created with the row's position at bind time; it forwards the click and
 * the clicked view to the ClinicAdapter's listener.
 */
package jp.welvovan.karte.ui.activity

import android.view.View

/** Hands a tap on a clinic row to the adapter's listener, with the row's position. */
class ClinicItemClickListener(
    private val adapter: SelectClinicActivity.ClinicAdapter,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        adapter.listener.onItemClick(position, v)
    }
}
