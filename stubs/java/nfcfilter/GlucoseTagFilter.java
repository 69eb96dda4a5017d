package nfcfilter;

import com.draratro.nfc.glucosemeter.GlucoseMeterMsFr201Detector;

/** Stands in for the reader library's glucose meter filter: the MS-FR201 detector. */
public class GlucoseTagFilter extends GlucoseMeterMsFr201Detector {
}
