// Stands in for the PhotoView library (com.github.chrisbanes.photoview, not served): an ImageView
// with the members the picture viewer calls, its zoom limit and its attacher's double-tap listener.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private final PhotoViewAttacher attacher = new PhotoViewAttacher(this);
    private float maximumScale = 3f;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public PhotoViewAttacher getAttacher() {
        return attacher;
    }

    public float getMaximumScale() {
        return maximumScale;
    }

    /**
     * Stores any value, unlike PhotoView, which throws IllegalArgumentException unless the maximum
     * exceeds the medium scale.
     */
    public void setMaximumScale(float maximumScale) {
        this.maximumScale = maximumScale;
    }

    /** Hands taps on the photo to the double-tap listener set on it. */
    public static class PhotoViewAttacher {
        private final GestureDetector detector;
        private GestureDetector.OnDoubleTapListener listener;

        PhotoViewAttacher(PhotoView view) {
            detector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener());
            // Touches only reach the gesture detector, so nothing pinches, drags or zooms the
            // image.
            view.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
        }

        public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
            this.listener = listener;
            detector.setOnDoubleTapListener(listener);
        }
    }
}
