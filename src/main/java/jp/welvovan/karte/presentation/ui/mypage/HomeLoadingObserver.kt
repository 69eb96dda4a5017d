/*
 * Maps the view model's loading flag onto the HomeActivity loading indicator: it shows the
 * indicator for true and hides it for false. Other hosts are ignored.
 */
package jp.welvovan.karte.presentation.ui.mypage

import jp.welvovan.karte.presentation.ui.home.HomeActivity

internal class HomeLoadingObserver(private val fragment: MyPageFragment): (Boolean) -> Unit {
    override fun invoke(loading: Boolean) {
        if (loading) {
            (fragment.activity as? HomeActivity)?.showLoading(true)
        } else {
            (fragment.activity as? HomeActivity)?.hideLoading()
        }
    }
}
