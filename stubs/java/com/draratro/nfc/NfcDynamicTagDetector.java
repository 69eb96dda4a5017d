package com.draratro.nfc;

/**
 * Stands in for the NFC library's NfcDynamicTagDetector (the maker's library is not available
 * here). Takes any FeliCa (Type 3) tag as an NFC dynamic tag; the device detectors below it pick
 * their devices by the tag's IDm.
 */
public class NfcDynamicTagDetector extends NfcTagDetector {

    @Override
    protected Class getTagClass() {
        return NfcDynamicTag.class;
    }

    @Override
    protected NfcTag detect(NfcTag tag) {
        if (tag instanceof NfcDynamicTag) {
            return tag;
        }
        return tag instanceof Type3Tag ? new NfcDynamicTag((Type3Tag) tag) : null;
    }

    /** Whether the tag's IDm starts with the device's pattern. */
    protected boolean matchIdm(NfcDynamicTag tag, byte[] pattern) {
        if (tag.idm == null || tag.idm.length < pattern.length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (tag.idm[i] != pattern[i]) {
                return false;
            }
        }
        return true;
    }
}
