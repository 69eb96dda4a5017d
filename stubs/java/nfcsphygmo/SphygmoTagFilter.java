package nfcsphygmo;

import com.draratro.nfc.bpmonitor.BpMonitorEsH700DDetector;

/** Stands in for the reader library's blood pressure monitor filter: the ES-H700D detector with its read type. */
public class SphygmoTagFilter extends BpMonitorEsH700DDetector {
    public SphygmoTagFilter(int readType) {
        super(readType);
    }
}
