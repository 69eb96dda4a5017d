/*
 * Shows the same camera-permission-denied dialog through the same companion helper.
 */
package jp.welvovan.karte.presentation.ui.mypage

internal class ShowCameraPermissionDeniedAgain(private val fragment: MyPageFragment): () -> Unit {
    override fun invoke() {
        MyPageFragment.showCameraPermissionDeniedDialog(fragment)
    }
}
