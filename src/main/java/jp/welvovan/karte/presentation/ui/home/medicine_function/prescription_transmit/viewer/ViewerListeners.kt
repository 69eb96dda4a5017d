/*
 * Helpers for the picture viewer: a tap listener for the zoomable picture, and a Glide target that
 * puts the loaded bitmap on the ivSnapshot PhotoView.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.prescription_transmit.viewer

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.GestureDetector
import android.view.MotionEvent
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.github.chrisbanes.photoview.PhotoView
import jp.welvovan.karte.R

/** Taps on the picture: a double tap is left to the zoom, a single tap is taken as handled. */
class ViewerDoubleTapListener(private val attacher: PhotoView.PhotoViewAttacher) : GestureDetector.OnDoubleTapListener {
    /**
     * Returning true marks a confirmed single tap as consumed. The double-tap methods return
     * false, so a double tap is not consumed here and goes on to other handling.
     */
    override fun onSingleTapConfirmed(e: MotionEvent) = true
    override fun onDoubleTap(e: MotionEvent) = false
    override fun onDoubleTapEvent(e: MotionEvent) = false
}

/** Puts the picture loaded from its URL in the viewer. */
class ImageLoadListener(private val activity: PrescriptionPictureViewerActivity) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        activity.findViewById<PhotoView>(R.id.ivSnapshot).setImageBitmap(resource)
    }

    override fun onLoadCleared(placeholder: Drawable?) {}
}
