/*
 * Logs, then shows the shared auth-error dialog on the host's fragment manager, whatever the
 * Boolean is. Hosts that are not HomeActivity are skipped.
 */
package jp.welvovan.karte.presentation.ui.mypage

import jp.welvovan.karte.presentation.ui.common.dialog.AuthErrorDialog
import jp.welvovan.karte.presentation.ui.home.HomeActivity
import util.Logger

internal class AuthErrorObserver(private val fragment: MyPageFragment): (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        Logger.log("### 認証エラーの為ログアウトしてログイン画面に遷移 ###")
        (fragment.activity as? HomeActivity)?.apply {
            with(AuthErrorDialog) { show(supportFragmentManager) }
        }
    }
}
