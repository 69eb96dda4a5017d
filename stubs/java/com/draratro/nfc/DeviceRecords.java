package com.draratro.nfc;

import com.draratro.nfc.err.NfcTagException;

import java.util.Calendar;

/**
 * Part of the stand-in NFC library: how the stand-in device tags (stubs/java/standin) hold their
 * readings. Block 0 starts with the number of records; each record then takes one 16-byte block:
 * year (2 bytes), month, day, hour, minute, second, a spare byte and four 2-byte values.
 */
public final class DeviceRecords {
    public static final int MAX_RECORDS = 11;

    private DeviceRecords() {
    }

    /** The records read from the tag, oldest first: {year, month, day, hour, minute, second, v0..v3}. */
    public static int[][] read(NfcDynamicTag tag) throws NfcTagException {
        int count = Math.min(tag.readBlocks(1)[0] & 0xff, MAX_RECORDS);
        byte[] data = tag.readBlocks(count + 1);
        int[][] records = new int[count][10];
        for (int r = 0; r < count; r++) {
            int o = (r + 1) * 16;
            records[r][0] = u16(data, o);
            for (int i = 1; i < 6; i++) {
                records[r][i] = data[o + 1 + i] & 0xff;
            }
            for (int i = 0; i < 4; i++) {
                records[r][6 + i] = u16(data, o + 8 + i * 2);
            }
        }
        return records;
    }

    /** The time of a record. */
    public static Calendar date(int[] record) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(record[0], record[1] - 1, record[2], record[3], record[4], record[5]);
        return cal;
    }

    /** The record blocks for the given records, as read() takes them. */
    public static byte[] write(int[][] records) {
        byte[] data = new byte[(records.length + 1) * 16];
        data[0] = (byte) records.length;
        for (int r = 0; r < records.length; r++) {
            int o = (r + 1) * 16;
            data[o] = (byte) (records[r][0] >> 8);
            data[o + 1] = (byte) records[r][0];
            for (int i = 1; i < 6; i++) {
                data[o + 1 + i] = (byte) records[r][i];
            }
            for (int i = 0; i < 4; i++) {
                data[o + 8 + i * 2] = (byte) (records[r][6 + i] >> 8);
                data[o + 9 + i * 2] = (byte) records[r][6 + i];
            }
        }
        return data;
    }

    private static int u16(byte[] b, int o) {
        return ((b[o] & 0xff) << 8) | (b[o + 1] & 0xff);
    }
}
