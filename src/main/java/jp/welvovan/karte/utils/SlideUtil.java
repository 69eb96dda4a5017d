/*
 * Starts one of four slide-out animations from R.anim on a view, loading a fresh Animation on each
 * call. startAnimation replaces any animation already running on that view, and the view's
 * visibility is left unchanged.
 */
package jp.welvovan.karte.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import jp.welvovan.karte.R;

public class SlideUtil {
    private SlideUtil() {
        //do nothing
    }

    public static void slideToLeft(View view, Context context) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_to_left));
    }

    public static void slideToRight(View view, Context context) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_to_right));
    }

    /**
     * The delay variants load separate animation resources, so any delay comes from those
     * resources and not from this code.
     */
    public static void slideToLeftDelay(View view, Context context) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_to_left_delay));
    }

    public static void slideToRightDelay(View view, Context context) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_to_right_delay));
    }
}
