/*
 * Reads stored weight records from a scale over an NFC dynamic tag and keeps them, with two ASCII
 * header strings, for Parcel transfer. readWeighingData writes a timestamped request frame and
 * reads 192-byte chunks until one carries an end marker. It then checks a sum checksum and parses
 * 16-byte record slots into WeighingScaleData. Last, it writes the frame again with its first byte
 * set to 0x7f. records, deviceName and modelName stay null until that method succeeds.
 */
package com.draratro.nfc.wscale;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.nfc.DeviceInfo;
import com.draratro.nfc.NfcDynamicTag;
import com.draratro.nfc.err.NfcTagException;
import com.draratro.nfc.err.NfcTagInvalidDataException;

import java.util.Calendar;

import util.ByteArrayUtil;

public class WScaleUc324Nfc extends NfcDynamicTag implements WeighingScale, DeviceInfo {
    public WeighingScaleData[] records = null;
    public String deviceName = null;
    public String modelName = null;
    public static final byte[] recordCountCommand = new byte[]{
            (byte) 0x00, 0x13,
            (byte) 0x10, (byte) 0x00, (byte) 0x01,
    };
    public static final byte[] recordDataCommand = new byte[]{
            (byte) 0x00, 0x13,
            (byte) 0x10, (byte) 0x01, (byte) 0x01,
    };

    public WScaleUc324Nfc(NfcDynamicTag tag) {
        super(tag);
    }

    public final void readWeighingData() throws NfcTagException {
        int recordBlockCount;
        byte[] buf0 = new byte[16];
        byte[] dataBuf = new byte[1728];
        byte sum;
        int i;

        // read record data
        buf0[0] = 0x00;
        // Bytes 1, 6 and 7 stay 0 from allocation. Bytes 8 to 14 carry the current century,
        // two-digit year, month moved from Calendar's zero-based value to 1-12, day, hour, minute
        // and second.
        buf0[2] = 0x06;
        buf0[3] = 0x40;
        buf0[4] = 0x1e;
        buf0[5] = 0x00;
        Calendar calendar = Calendar.getInstance();
        buf0[8] = (byte) (calendar.get(Calendar.YEAR) / 100);
        buf0[9] = (byte) (calendar.get(Calendar.YEAR) % 100);
        buf0[10] = (byte) (calendar.get(Calendar.MONTH) + 1);
        buf0[11] = (byte) calendar.get(Calendar.DATE);
        buf0[12] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        buf0[13] = (byte) calendar.get(Calendar.MINUTE);
        buf0[14] = (byte) calendar.get(Calendar.SECOND);
        recordBlockCount = -1;
        // Up to nine exchanges fill the 1728-byte buffer, 192 bytes each. Byte 176 of a chunk
        // equal to 0x7f marks the last chunk, and a first byte of 0x80 throws.
        for (i = 0; i < 9; i++) {
            // Recomputed on each pass over bytes 0 to 14 into byte 15 with byte wraparound, so a
            // total of 0x1A3 stores 0xA3.
            sum = 0;
            for (int j = 0; j < buf0.length - 1; j++) sum += buf0[j] & 0xff;   // checksum
            buf0[buf0.length - 1] = sum;
            writeBlocks(buf0);
            byte[] recordsTemp = readBlocks(12);
            ByteArrayUtil.scramble(recordsTemp);
            if (recordsTemp[0] == (byte) 0x80) throw new NfcTagInvalidDataException();
            System.arraycopy(recordsTemp, 0, dataBuf, i * 192, 192);
            if (recordsTemp[176] == (byte) 0x7f) {
                recordBlockCount = i + 1;
                break;
            }
        }
        // With no end marker within nine chunks, the data is rejected.
        if (recordBlockCount == -1) throw new NfcTagInvalidDataException();
        sum = 0;
        // The last collected byte must equal the wrapped sum of all bytes before it. With two
        // chunks, bytes 0 to 382 are summed and compared with byte 383.
        for (i = 0; i < recordBlockCount * 192 - 1; i++) sum += dataBuf[i];
        if (sum != dataBuf[recordBlockCount * 192 - 1]) throw new NfcTagInvalidDataException();
        // The first two 16-byte slots hold text fields; record slots start at offset 32.
        this.deviceName = trimTrailingSpaces(readAsciiField(dataBuf, 0));
        this.modelName = trimTrailingSpaces(readAsciiField(dataBuf, 16));
        int recordCount = 0;
        // Each chunk has twelve 16-byte slots, less the two text slots, so one chunk gives slots 0
        // to 9. Counting stops at the first slot whose byte 0 is non-zero, such as the slot
        // holding the 0x7f marker. A slot counts only if one of its bytes 1 to 7 is non-zero.
        for (int j = 0; j < recordBlockCount * 12 - 2; j++) {
            if (dataBuf[32 + j * 16] == 0) {
                boolean hasRecord = false;
                for (int k = 1; k < 8; k++) {
                    if (dataBuf[32 + j * 16 + k] != 0) {
                        hasRecord = true;
                        break;
                    }
                }
                if (hasRecord) recordCount++;
            } else {
                break;
            }
        }
        // Byte 5 of the inherited tagData selects unit 1; any other value gives unit 0.
        int unit = tagData[5] == 1 ? 1 : 0;
        records = new WeighingScaleData[recordCount];
        // Fills records in slot order until the counted number is reached. Within a slot, the
        // first non-zero byte among 1 to 7 triggers parsing, and the break moves on to the next
        // slot.
        for (i = 0, recordCount = 0; recordCount < records.length; i++) {
            for (int j = 1; j < 8; j++) {
                int offset = 32 + i * 16;
                if (dataBuf[offset + j] != 0) {
                    Calendar date = Calendar.getInstance();
                    date.clear();
                    // Bytes 1 and 2 give the century and year, and byte 3 a 1-12 month made
                    // zero-based, then day, hour, minute and second.
                    date.set((dataBuf[offset + 1] & 0xff) * 100 + (dataBuf[offset + 2] & 0xff),
                            (dataBuf[offset + 3] & 0xff) - 1, dataBuf[offset + 4] & 0xff,
                            dataBuf[offset + 5] & 0xff, dataBuf[offset + 6] & 0xff, dataBuf[offset + 7] & 0xff);
                    // Big-endian weight from bytes 8 and 9. For raw 700, unit 1 gives
                    // 700*22046/10000 = 1543, +5 = 1548, /10 = 154, *100 = 15400; unit 0 gives
                    // 7000.
                    int rawWeight = ((dataBuf[offset + 8] & 0xff) << 8) | ((dataBuf[offset + 9] & 0xff) << 0);
                    // unit 1: convert to the other unit with one rounded decimal
                    int weight = unit == 1 ? (rawWeight * 22046 / 10000 + 5) / 10 * 100 : rawWeight * 10;
                    records[recordCount++] = new WeighingScaleData(date, weight, unit);
                    break;
                }
            }
        }

        // Reached only when parsing succeeded. The frame is resent with first byte 0x7f and its
        // checksum recomputed.
        buf0[0] = 0x7f;
        sum = 0;
        for (i = 0; i < buf0.length - 1; i++) sum += buf0[i] & 0xff;   // checksum
        buf0[buf0.length - 1] = sum;
        writeBlocks(buf0);
    }

    @Override
    public final String getDeviceName() {
        return deviceName;
    }

    @Override
    public final String getDeviceAddress() {
        return modelName;
    }

    /**
     * Takes at most 16 bytes from offset and stops at the first byte outside 0x20 to 0x7f, so
     * 'ABC' followed by 0x00 gives ABC. The bytes are decoded with the platform default charset.
     */
    public static String readAsciiField(byte[] array, int offset) {
        int count = 0;
        for (; count < 0x10 && (array[offset + count] & 0xff) >= 0x20 && (array[offset + count] & 0xff) <= 0x7f; count++) ;
        return new String(array, offset, count);
    }

    /**
     * Removes only trailing spaces: 'AB  ' becomes 'AB', and an all-space string becomes empty.
     */
    public static String trimTrailingSpaces(String str) {
        int count = 0;
        for (int i = str.length() - 1; i >= 0 && str.charAt(i) == ' '; i--) count++;
        return str.substring(0, str.length() - count);
    }

    public final int describeContents() {
        return 0;
    }

    /**
     * Appends records and then the two strings after the parent's fields; the Parcel constructor
     * reads them back in that order.
     */
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedArray(this.records, flags);
        dest.writeString(this.deviceName);
        dest.writeString(this.modelName);
    }

    public static final Parcelable.Creator<WScaleUc324Nfc> CREATOR = new Parcelable.Creator<WScaleUc324Nfc>() {
        public WScaleUc324Nfc createFromParcel(Parcel in) {
            return new WScaleUc324Nfc(in);
        }

        public WScaleUc324Nfc[] newArray(int size) {
            return new WScaleUc324Nfc[size];
        }
    };

    public WScaleUc324Nfc(Parcel in) {
        super(in);
        this.records = (WeighingScaleData[]) in.createTypedArray(WeighingScaleData.CREATOR);
        this.deviceName = in.readString();
        this.modelName = in.readString();
    }
}
