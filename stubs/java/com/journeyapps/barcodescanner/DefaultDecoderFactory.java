// Stands in for zxing-android-embedded (not served): makes ZXing readers for the given formats and hints.
package com.journeyapps.barcodescanner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

public class DefaultDecoderFactory implements DecoderFactory {
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    public DefaultDecoderFactory() {
        this(null);
    }

    public DefaultDecoderFactory(Collection<BarcodeFormat> decodeFormats) {
        this(decodeFormats, null, null, 0);
    }

    /**
     * scanType is ignored, so every reader decodes plainly, where the library also tries inverted
     * images for the inverted and mixed scan types.
     */
    public DefaultDecoderFactory(Collection<BarcodeFormat> decodeFormats, Map<DecodeHintType, ?> baseHints, String characterSet, int scanType) {
        if (baseHints != null) hints.putAll(baseHints);
        if (decodeFormats != null) hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) hints.put(DecodeHintType.CHARACTER_SET, characterSet);
    }

    /** A reader set up with this factory's formats and hints. */
    public MultiFormatReader createReader() {
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        return reader;
    }

    @Override
    public Decoder createDecoder(Map<DecodeHintType, ?> baseHints) {
        Map<DecodeHintType, Object> all = new EnumMap<>(DecodeHintType.class);
        if (baseHints != null) all.putAll(baseHints);
        all.putAll(hints);
        return new Decoder(all);
    }
}
