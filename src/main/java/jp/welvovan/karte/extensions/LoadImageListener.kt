/*
 * Callback pair for an image load: a bitmap, which may be null, or a failure.
 */
package jp.welvovan.karte.extensions

import android.graphics.Bitmap

interface LoadImageListener {
    fun onLoaded(bitmap: Bitmap?)
    fun onFailed()
}
