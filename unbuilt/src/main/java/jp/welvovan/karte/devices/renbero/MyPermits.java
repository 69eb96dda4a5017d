package jp.welvovan.karte.devices.renbero;

import com.draratro.nfc.MfcPermit;
import com.draratro.nfc.NdefType3TagDetector;
import com.draratro.nfc.NfcDynamicTagDetector;

/**
 * パーミッション定義
 */
public class MyPermits {

    /**
     * パーミッションの定義.<br>
     */
    static final MfcPermit[] PERMITS = { new MfcPermit(NdefType3TagDetector.class, new String[]{"xxx", "xxx", "xxx"}),
            new MfcPermit(NfcDynamicTagDetector.class, new String[]{"xxx", "xxx", "xxx"})
    };
}
