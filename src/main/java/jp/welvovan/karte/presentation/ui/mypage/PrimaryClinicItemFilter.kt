/*
 * Returns true for rows typed RegisterPrimaryClinic, EditPrimaryClinic or
 * SearchMedicalInstitution, for use as a predicate over the fragment's items.
 */
package jp.welvovan.karte.presentation.ui.mypage

internal object PrimaryClinicItemFilter: (MyPageFragment.MyPageItem) -> Boolean {
    override fun invoke(item: MyPageFragment.MyPageItem): Boolean {
        return item.type == MyPageItemType.RegisterPrimaryClinic.rawValue || item.type == MyPageItemType.EditPrimaryClinic.rawValue || item.type == MyPageItemType.SearchMedicalInstitution.rawValue
    }
}
