/*
 * Supplies the sleep pager with its fragments and tab titles, and the position decides both: page
 * 0 is always the graph and every other page is the list. Only the fragment of the page being
 * shown is resumed; the other stays started.
 */
package jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_list

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import jp.welvovan.karte.R
import jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_list.graph.SleepListTabGraphFragment
import jp.welvovan.karte.presentation.ui.home.sleep_function.sleep_list.list.SleepListTabListFragment

/** The sleep list's two tabs: the graph (page 0) and the list (page 1), as the two fragments check. */
class SleepPagerAdapter(private val context: Context, fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Any position other than 0 maps to the list, so this count of 2 matches the two branches
     * below.
     */
    override fun getCount() = 2

    /**
     * A fresh fragment is made per call. FragmentPagerAdapter asks for one only when the manager
     * holds none for that position yet.
     */
    override fun getItem(position: Int): Fragment =
        if (position == 0) SleepListTabGraphFragment() else SleepListTabListFragment()

    override fun getPageTitle(position: Int): CharSequence =
        context.getString(if (position == 0) R.string.sleep_tab_graph else R.string.sleep_tab_list)
}
