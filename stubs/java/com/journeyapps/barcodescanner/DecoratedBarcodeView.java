// Stands in for zxing-android-embedded (not served): the camera preview with a status line (see BarcodeView).
// The camera is the device's: a run or test hands frames to BarcodeView.Camera.show, or one camera frame to
// previewFrame(), which is decoded with ZXing, as the real view decodes preview frames.
package com.journeyapps.barcodescanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class DecoratedBarcodeView extends FrameLayout {
    private final BarcodeView barcodeView;
    private final TextView statusView;
    private DecoderFactory decoderFactory = new DefaultDecoderFactory();
    private BarcodeCallback callback;
    private boolean resumed;

    public DecoratedBarcodeView(Context context) {
        this(context, null);
    }

    public DecoratedBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No viewfinder overlay is added, unlike the library, whose layout also holds a
        // ViewfinderView.
        barcodeView = new BarcodeView(context);
        statusView = new TextView(context);
        addView(barcodeView);
        addView(statusView);
    }

    public BarcodeView getBarcodeView() {
        return barcodeView;
    }

    public void setStatusText(String text) {
        statusView.setText(text);
    }

    public String getStatusText() {
        return statusView.getText().toString();
    }

    /**
     * Only previewFrame uses this factory, and the inner BarcodeView keeps its own, where the
     * library's DecoratedBarcodeView hands the factory to its BarcodeView.
     */
    public void setDecoderFactory(DecoderFactory factory) {
        decoderFactory = factory;
    }

    public void decodeSingle(BarcodeCallback callback) {
        this.callback = callback;
        barcodeView.decodeSingle(callback);
    }

    public void decodeContinuous(BarcodeCallback callback) {
        barcodeView.decodeContinuous(callback);
    }

    public void resume() {
        resumed = true;
        barcodeView.resume();
    }

    public void pause() {
        resumed = false;
        barcodeView.pause();
    }

    /** A camera frame: decoded while the preview runs and a decodeSingle callback waits; true when a code was read. */
    public boolean previewFrame(Bitmap frame) {
        if (!resumed || callback == null) return false;
        int w = frame.getWidth(), h = frame.getHeight();
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        Result result = decoderFactory.createDecoder(null).decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
        if (result == null) return false;
        BarcodeCallback c = callback;
        callback = null;
        barcodeView.decodeSingle(null);
        c.barcodeResult(new BarcodeResult(result));
        return true;
    }
}
