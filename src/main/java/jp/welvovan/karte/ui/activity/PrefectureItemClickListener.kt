/*
 * Maps a tap in the prefecture list to the city screen, passing the tapped prefecture's code and
 * name as extras under "prefectureCode" and "prefectureName".
 */
package jp.welvovan.karte.ui.activity

import android.content.Intent
import android.view.View
import android.widget.AdapterView

/**
 * A tapped prefecture opens the list of its cities (request 1; SelectPrefectureActivity closes
 * when the registration below it completes).
 */
class PrefectureItemClickListener(private val activity: SelectPrefectureActivity) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // A null list or an out-of-range position ends the tap with nothing opened.
        val prefecture = activity.prefectureViewModel.prefectures?.getOrNull(position) ?: return
        val intent = Intent(activity, SelectCityActivity::class.java)
            .putExtra("prefectureCode", prefecture.code)
            .putExtra("prefectureName", prefecture.name)
        activity.startActivityForResult(intent, 1)
    }
}
