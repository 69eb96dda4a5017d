/*
 * A Runnable that rebuilds the primary clinic rows after the clinic category in MyPageFragment's
 * items and then redraws the list.
 */
package jp.welvovan.karte.presentation.ui.mypage

import androidx.recyclerview.widget.RecyclerView
import jp.welvovan.karte.R
import jp.welvovan.karte.viewmodel.HomeMainViewModel

/**
 * Puts the primary clinic rows under the clinic category: the search row, then the register row
 * when no clinic is registered or the edit row when one is ([MyPageFragment.primaryClinicFilterMode]
 * keeps the search row alone).
 */
internal class PrimaryClinicListUpdate(
    private val fragment: MyPageFragment,
    private val clinics: List<HomeMainViewModel.RegisteredPrimaryClinic>
) : Runnable {
    override fun run() {
        val items = fragment.items
        // The old clinic rows are cleared first, so repeated runs do not pile up duplicates.
        items.removeAll(PrimaryClinicItemFilter)
        // index++ puts the search row right after the category and leaves index on the next slot;
        // for example, with the category at 7, search goes to 8 and register or edit to 9.
        var index = fragment.indexOfItemType(MyPageItemType.CategoryClinic) + 1
        items.add(index++, MyPageFragment.MyPageItem(fragment.getString(R.string.search_medical_item_name), MyPageItemType.SearchMedicalInstitution.rawValue, true))
        // In filter mode the section ends after the search row.
        if (!fragment.primaryClinicFilterMode) {
            if (clinics.isEmpty()) {
                items.add(index, MyPageFragment.MyPageItem(fragment.getString(R.string.mypage_item_register_primary_clinic), MyPageItemType.RegisterPrimaryClinic.rawValue, true))
            } else {
                // Only the first registered clinic is shown, and its hospital name and facility
                // code are carried on the edit row.
                val clinic = clinics[0]
                items.add(index, MyPageFragment.MyPageItem(fragment.getString(R.string.mypage_item_edit_primary_clinic), MyPageItemType.EditPrimaryClinic.rawValue, true, clinic.hospital_name, clinic.welvovan_facility_code))
            }
        }
        fragment.view?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter?.notifyDataSetChanged()
    }
}
