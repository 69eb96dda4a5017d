/*
 * Shows point history in two swipeable tabs: acquired and lost. onCreate sets up the toolbar and
 * attaches a PointHistoryPagerAdapter to the ViewPager. It then links the TabLayout so that tab
 * titles come from getPageTitle. For each page the adapter builds a PointListFragment and passes
 * that page's history type under the "designator" argument key.
 */
package jp.welvovan.karte.ui.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import databinding.ActivityPointRefBinding as PointHistoryBinding
import jp.welvovan.karte.R
import jp.welvovan.karte.presentation.ui.base.BaseActivity
import jp.welvovan.karte.ui.fragment.PointListFragment
import jp.welvovan.karte.viewmodel.PointRefViewModel
import kotlin.Pair

class PointHistoryActivity : BaseActivity() {
    lateinit var binding: PointHistoryBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_point_ref)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = ""                     //タイトルテキスト設定
        supportActionBar?.setDisplayHomeAsUpEnabled(true)   //左上に戻るボタン（アロー）を表示させる
        binding.toolbar.setNavigationIcon(R.drawable.drawer_arrow)    //アローのアイコンをdrawerの「<」に変更。

        binding.viewPager.adapter = PointHistoryPagerAdapter(supportFragmentManager)
        binding.tabLayout.setupWithViewPager(binding.viewPager)
    }

    /* ホームボタン押下時は前の画面に戻る */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The up arrow behaves like back and consumes the event.
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     *  ポイント履歴種別(Acquired/Lost)ごとの一覧を表すViewPager用アダプタ。
     */
    inner class PointHistoryPagerAdapter(fm: FragmentManager) : androidx.fragment.app.FragmentStatePagerAdapter(fm, BEHAVIOR_SET_USER_VISIBLE_HINT) {
        /**
         * Each pair is a tab title and its history type, and array order sets tab order: position
         * 0 is Acquired and position 1 is Lost. The inner class lets getString use the activity's
         * resources while the adapter is built.
         */
        val tabs = arrayOf(
                Pair(getString(R.string.karte_point_history_tab_title_acquired), PointRefViewModel.PointHistoryType.Acquired),
                Pair(getString(R.string.karte_point_history_tab_title_lost), PointRefViewModel.PointHistoryType.Lost)
        )

        override fun getCount(): Int {
            return tabs.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return tabs[position].first
        }

        /**
         * A new fragment is built for each page requested. The type goes into arguments as a
         * Serializable, and fragment arguments are restored when the pager recreates the fragment
         * from saved state.
         */
        override fun getItem(position: Int): Fragment {
            val type = tabs[position].second
            val fragment: Fragment = PointListFragment()
            val bundle = Bundle()
            bundle.putSerializable("designator", type)
            fragment.arguments = bundle
            return fragment
        }
    }
}
