package nfcbloodpressure;

import com.draratro.nfc.NfcDynamicTagDetector;
import com.draratro.nfc.NfcTag;

/**
 * Stands in for the reader library's filter of the other blood pressure monitors (whose parsers need the library's
 * hidden transforms and stay out): it finds none.
 */
public class BloodPressureTagFilter extends NfcDynamicTagDetector {
    public BloodPressureTagFilter() {
    }

    @Override
    protected NfcTag detect(NfcTag tag) {
        return null;
    }
}
