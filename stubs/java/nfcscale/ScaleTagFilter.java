package nfcscale;

import com.draratro.nfc.NfcDynamicTagDetector;
import com.draratro.nfc.NfcTag;

/**
 * Stands in for the reader library's filter of the other scales (whose parsers need the library's
 * hidden transforms and stay out): it finds none.
 */
public class ScaleTagFilter extends NfcDynamicTagDetector {
    public ScaleTagFilter(int mode) {
    }

    @Override
    protected NfcTag detect(NfcTag tag) {
        return null;
    }
}
