package nfc;

import java.util.ArrayList;

/**
 * Stands in for Arkray's meter record reader: asks the meter for its records one by one and keeps
 * those after the last one read. A record is the meter's 24 hex digits, sequence number first.
 */
public class MeterReader {
    public final NfcHelper nfcHelper;

    public MeterReader(NfcHelper nfcHelper) {
        this.nfcHelper = nfcHelper;
    }

    public ArrayList<String> readRecords(Integer lastSequenceNo) {
        ArrayList<String> records = new ArrayList<>();
        for (int i = 0; ; i++) {
            byte[] answer = nfcHelper.transceive(("R|D|" + i).getBytes(), 208);
            if (answer.length != 24) {
                return records;
            }
            String record = new String(answer);
            if (lastSequenceNo == null || Integer.parseInt(record.substring(0, 4), 16) > lastSequenceNo) {
                records.add(record);
            }
        }
    }
}
