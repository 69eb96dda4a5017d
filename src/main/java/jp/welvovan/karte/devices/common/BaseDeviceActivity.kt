/*
 * Defers Bluetooth work until the scan and connect permissions are granted. runWhenReady either
 * runs the block at once or stores it and asks for the permissions. onRequestPermissionsResult
 * runs the stored block only if every permission was granted.
 */
package jp.welvovan.karte.devices.common

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** Base of the Bluetooth device screens: work that needs Bluetooth runs once its permissions are granted. */
open class BaseDeviceActivity : AppCompatActivity() {
    private var pending: (() -> Unit)? = null

    fun runWhenReady(block: () -> Unit) {
        // Below API 31 (S) these permissions are not requested at run time, so nothing counts as
        // missing.
        val missing = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) emptyList<String>()
            else PERMISSIONS.filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) {
            block()
        } else {
            // Only one block waits; a second call before the answer replaces the first.
            pending = block
            ActivityCompat.requestPermissions(this, missing.toTypedArray(), REQUEST_BLUETOOTH)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_BLUETOOTH && grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            pending?.invoke()
        }
        // pending is cleared after any result, whatever its code. A stored block therefore runs at
        // most once, and it is dropped on a denial or on a cancelled request, which gives empty
        // results.
        pending = null
    }

    companion object {
        private const val REQUEST_BLUETOOTH = 7001
        private val PERMISSIONS = arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    }
}
