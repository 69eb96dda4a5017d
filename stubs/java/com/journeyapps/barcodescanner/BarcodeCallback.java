// Stands in for zxing-android-embedded's BarcodeCallback.
package com.journeyapps.barcodescanner;

import com.google.zxing.ResultPoint;

import java.util.List;

public interface BarcodeCallback {
    void barcodeResult(BarcodeResult result);
    default void possibleResultPoints(List<ResultPoint> resultPoints) {}
}
