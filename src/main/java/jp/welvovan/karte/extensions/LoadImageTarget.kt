/*
 * Bridges a Glide bitmap load to a loading view and a listener: the animation runs from the start
 * of the load until success, failure or clearing, and only success and failure reach the listener.
 */
package jp.welvovan.karte.extensions

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import jp.welvovan.karte.presentation.ui.common.view.CmnLoadingView

/** A Glide target that runs [loadingView]'s animation while the image loads and hands the result to [listener]. */
class LoadImageTarget(
    private val loadingView: CmnLoadingView,
    private val listener: LoadImageListener
) : CustomTarget<Bitmap>() {

    override fun onLoadStarted(placeholder: Drawable?) {
        loadingView.startAnimation()
    }

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        loadingView.stopAnimation()
        // The transition is ignored, so the listener gets the bitmap as soon as it is ready.
        listener.onLoaded(resource)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        loadingView.stopAnimation()
        listener.onFailed()
    }

    /**
     * Clearing stops the animation without calling the listener, so a cleared load reports neither
     * outcome.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
        loadingView.stopAnimation()
    }
}
