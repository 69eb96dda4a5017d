// Stands in for zxing-android-embedded (com.journeyapps:zxing-android-embedded, not served): its BarcodeCallback.
package com.journeyapps.barcodescanner;

import com.google.zxing.ResultPoint;

import java.util.List;

public interface BarcodeCallback {
    void barcodeResult(BarcodeResult result);

    default void possibleResultPoints(List<ResultPoint> resultPoints) {}
}
