package renbero.HRJoint;

import com.draratro.nfc.MfcPermit;
import com.draratro.nfc.NdefType3TagDetector;
import com.draratro.nfc.NfcDynamicTagDetector;

public class MyPermits {
    /**
     * Array holding one permit per tag detector class, each given three strings.
     */
    public static final MfcPermit[] PERMITS = {
        new MfcPermit(NdefType3TagDetector.class, new String[] {"xxx", "xxx", "xxx"}),
        new MfcPermit(NfcDynamicTagDetector.class, new String[] {"xxx", "xxx", "xxx"})
    };
}
