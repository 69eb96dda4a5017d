package nfcfilter;

import com.draratro.nfc.wscale.WScaleWtB100DzDetector;

/** Stands in for the reader library's body composition scale filter: the WT-B100DZ detector reading all records. */
public class WScaleTagFilter extends WScaleWtB100DzDetector {
    public WScaleTagFilter() {
        super(WScaleWtB100DzDetector.READ_DATA);
    }
}
