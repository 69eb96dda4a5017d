// Stands in for zxing-android-embedded's Decoder: ZXing's MultiFormatReader with the factory's hints.
package com.journeyapps.barcodescanner;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;

import java.util.Map;

public class Decoder {
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * This Decoder is built from a hint map, where the library's Decoder wraps a Reader it is
     * given.
     */
    Decoder(Map<DecodeHintType, Object> hints) { reader.setHints(hints); }

    /** The code in [bitmap], or null. */
    public Result decode(BinaryBitmap bitmap) {
        try {
            return reader.decodeWithState(bitmap);
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
