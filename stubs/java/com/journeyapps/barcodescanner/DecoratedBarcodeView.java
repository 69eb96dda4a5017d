// Stands in for zxing-android-embedded's DecoratedBarcodeView (the camera preview is the device's): a run or test
// hands a camera frame to previewFrame(), which is decoded with ZXing, as the real view decodes preview frames.
package com.journeyapps.barcodescanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class DecoratedBarcodeView extends FrameLayout {
    private DecoderFactory decoderFactory = new DefaultDecoderFactory();
    private BarcodeCallback callback;
    private boolean resumed;
    private String statusText = "";

    public DecoratedBarcodeView(Context context) { super(context); }
    public DecoratedBarcodeView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setStatusText(String text) { statusText = text; }
    public String getStatusText() { return statusText; }
    public void setDecoderFactory(DecoderFactory factory) { decoderFactory = factory; }
    /** Decodes frames until one holds a code, hands it to [callback] once and stops. */
    public void decodeSingle(BarcodeCallback callback) { this.callback = callback; }
    public void resume() { resumed = true; }
    public void pause() { resumed = false; }

    /** A camera frame: decoded while the preview runs and a callback waits; true when a code was read. */
    public boolean previewFrame(Bitmap frame) {
        if (!resumed || callback == null) return false;
        int w = frame.getWidth(), h = frame.getHeight();
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        Result result = decoderFactory.createDecoder(null).decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
        if (result == null) return false;
        BarcodeCallback c = callback;
        callback = null;
        c.barcodeResult(new BarcodeResult(result));
        return true;
    }
}
