// Stands in for zxing-android-embedded (not served): the camera preview that decodes what the camera sees.
// The device's camera is not rebuilt: a run or a test hands it frames (ARGB pixels) with Camera.show, and
// each frame is decoded with ZXing for a waiting decodeSingle/decodeContinuous callback, on the main thread.
package com.journeyapps.barcodescanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayDeque;
import java.util.Collections;

public class BarcodeView extends FrameLayout {

    /** What is held in front of the camera: frames waiting to be seen, in order. */
    public static final class Camera {
        private static final ArrayDeque<int[][]> FRAMES = new ArrayDeque<>();
        private static BarcodeView open;

        private Camera() {}

        /** Shows the camera one frame of ARGB [pixels] of the given size. */
        public static synchronized void show(int[] pixels, int width, int height) {
            FRAMES.add(new int[][]{pixels, {width, height}});
            if (open != null) open.post(open::scan);
        }

        static synchronized int[][] next() {
            return FRAMES.poll();
        }
    }

    private DefaultDecoderFactory decoderFactory = new DefaultDecoderFactory(null, null, null, 0);
    private BarcodeCallback callback;
    private boolean continuous;
    private boolean resumed;

    public BarcodeView(Context context) {
        super(context);
    }

    public BarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDecoderFactory(DefaultDecoderFactory decoderFactory) {
        this.decoderFactory = decoderFactory;
    }

    public DefaultDecoderFactory getDecoderFactory() {
        return decoderFactory;
    }

    public void decodeSingle(BarcodeCallback callback) {
        this.callback = callback;
        continuous = false;
        post(this::scan);
    }

    public void decodeContinuous(BarcodeCallback callback) {
        this.callback = callback;
        continuous = true;
        post(this::scan);
    }

    public void resume() {
        resumed = true;
        synchronized (Camera.class) {
            Camera.open = this;
        }
        post(this::scan);
    }

    public void pause() {
        resumed = false;
        synchronized (Camera.class) {
            if (Camera.open == this) Camera.open = null;
        }
    }

    /**
     * A frame without a code reports an empty list to possibleResultPoints, where the library
     * passes on the points its decoder found.
     */
    private void scan() {
        while (resumed && callback != null) {
            int[][] frame = Camera.next();
            if (frame == null) return;
            Result result;
            try {
                RGBLuminanceSource source = new RGBLuminanceSource(frame[1][0], frame[1][1], frame[0]);
                result = decoderFactory.createReader().decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (NotFoundException e) {
                callback.possibleResultPoints(Collections.emptyList());
                continue;
            }
            BarcodeCallback current = callback;
            if (!continuous) callback = null;
            current.barcodeResult(new BarcodeResult(result));
        }
    }

    /**
     * This always posts to the main looper, even while the view is detached, where View.post holds
     * the action until the view is attached.
     */
    @Override
    public boolean post(Runnable action) {
        return new Handler(Looper.getMainLooper()).post(action);
    }
}
