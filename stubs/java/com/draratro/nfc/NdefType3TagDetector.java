package com.draratro.nfc;

/**
 * Stands in for the NFC library's NdefType3TagDetector (the maker's library is not available
 * here): takes a FeliCa (Type 3) tag that no device detector took as an NDEF Type 3 tag.
 */
public class NdefType3TagDetector extends NfcTagDetector {

    @Override
    protected Class getTagClass() {
        return NdefType3Tag.class;
    }

    @Override
    protected NfcTag detect(NfcTag tag) {
        return tag instanceof Type3Tag ? new NdefType3Tag((Type3Tag) tag) : null;
    }
}
