/*
 * Image view that plays the spinner frame animation only while shown. The view starts hidden,
 * startAnimation shows it and runs the frames, and stopAnimation hides it and halts them.
 */
package jp.welvovan.karte.presentation.ui.common.view

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import jp.welvovan.karte.R
import jp.welvovan.karte.extensions.setVisible

class CmnLoadingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val animationDrawable: AnimationDrawable?

    init {
        setImageResource(R.drawable.spinner)
        // The cast throws if the spinner drawable is not a frame animation.
        animationDrawable = drawable as AnimationDrawable
        setVisible(false)
    }

    fun startAnimation() {
        setVisible(true)
        animationDrawable?.start()
    }

    fun stopAnimation() {
        setVisible(false)
        animationDrawable?.stop()
    }

    /**
     * Stopping on detach keeps the animation from running for a view that is no longer in a
     * window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }
}
