/*
 * Item click handler of the city list. It looks up the tapped city in the activity's view model
 * and starts SelectClinicActivity with the prefecture and the city passed as extras.
 */
package jp.welvovan.karte.ui.activity

import android.content.Intent
import android.view.View
import android.widget.AdapterView

/**
 * A tapped city opens the clinic search for that prefecture and city (request 1; SelectCityActivity
 * closes when the registration below it completes).
 */
class CityItemClickListener(private val activity: SelectCityActivity) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val model = activity.model
        // A position outside cities, or a null list, leaves the tap unhandled.
        val city = model.cities?.getOrNull(position) ?: return
        // SelectCityViewModel keeps the prefecture's name in its cityCode field.
        val intent = Intent(activity, SelectClinicActivity::class.java)
            .putExtra("prefectureCode", model.prefectureCode)
            .putExtra("prefectureName", model.cityCode)
            .putExtra("cityCode", city.code)
            .putExtra("cityName", city.name)
        activity.startActivityForResult(intent, 1)
    }
}
