/*
 * Routes every click, whatever view sent it, to loadPoints on the fragment given at construction.
 */
package jp.welvovan.karte.presentation.ui.home

import android.view.View
import jp.welvovan.karte.ui.fragment.PointListFragment

/** The retry button of the point list's footer: loads the next page again. */
class PointItemClickListener(private val fragment: PointListFragment, private val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) = fragment.loadPoints()
}
