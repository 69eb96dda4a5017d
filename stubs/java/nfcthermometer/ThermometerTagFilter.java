package nfcthermometer;

import com.draratro.nfc.thermometer.ThermometerW520Detector;

/** Stands in for the reader library's thermometer filter (no stand-in thermometer exists here). */
public class ThermometerTagFilter extends ThermometerW520Detector {
}
