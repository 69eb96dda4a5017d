package nfcpedometer;

import com.draratro.nfc.pedometer.PedometerMtKt02Detector;

/** Stands in for the reader library's pedometer filter: the MT-KT02 detector reading that many days of hourly data. */
public class PedometerTagFilter extends PedometerMtKt02Detector {
    public PedometerTagFilter(int maxDays) {
        super(PedometerMtKt02Detector.READ_HOURLY_DATA, maxDays);
    }
}
