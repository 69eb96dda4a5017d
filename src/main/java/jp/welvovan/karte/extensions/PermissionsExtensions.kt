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

/** [checkPermission] on [permissions], as the screens call it. */
fun checkPermissions(permissions: RxPermissions, checkPermissions: Array<String>, onGranted: () -> Unit, onError: () -> Unit) =
    permissions.checkPermission(checkPermissions, onGranted, onError)

/** Opens this app's page of the system settings (to grant a refused permission). */
fun android.app.Activity.openAppSettings() {
    startActivity(android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, android.net.Uri.fromParts("package", packageName, null)))
}
