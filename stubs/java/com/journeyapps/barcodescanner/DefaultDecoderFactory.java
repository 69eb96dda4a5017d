// Stands in for zxing-android-embedded's DefaultDecoderFactory: a ZXing reader of the given formats.
package com.journeyapps.barcodescanner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

public class DefaultDecoderFactory implements DecoderFactory {
    private final Collection<BarcodeFormat> formats;
    public DefaultDecoderFactory() { this(null); }
    public DefaultDecoderFactory(Collection<BarcodeFormat> formats) { this.formats = formats; }

    @Override
    public Decoder createDecoder(Map<DecodeHintType, ?> baseHints) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (baseHints != null) hints.putAll(baseHints);
        if (formats != null) hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        return new Decoder(hints);
    }
}
