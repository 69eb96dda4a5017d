// Stands in for zxing-android-embedded's BarcodeResult.
package com.journeyapps.barcodescanner;

import com.google.zxing.Result;

public class BarcodeResult {
    private final Result result;
    public BarcodeResult(Result result) { this.result = result; }
    public String getText() { return result.getText(); }
    public Result getResult() { return result; }
}
