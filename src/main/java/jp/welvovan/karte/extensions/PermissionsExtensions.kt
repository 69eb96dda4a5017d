package jp.welvovan.karte.extensions

import com.tbruyelle.rxpermissions3.RxPermissions

/**
 * パーミッションのチェック
 * @param checkPermissions チェックするパーミッション
 * @param onGranted 許可された時に呼び出されるコールバック
 * @param onDenied 拒否された時に呼び出されるコールバック
 */
fun RxPermissions.checkPermission(checkPermissions: Array<String>, onGranted: () -> Unit, onDenied: () -> Unit) {
    // One combined result for all permissions; a denial that can still show a rationale calls
    // neither callback.
    this.requestEachCombined(*checkPermissions)
        .subscribe { permission ->
            if (permission.granted) {
                // 許可された
                onGranted()
            } else if (!permission.shouldShowRequestPermissionRationale) {
                // 拒否された。二度と要求しない設定が含まれる
                onDenied()
            }
        }
}
