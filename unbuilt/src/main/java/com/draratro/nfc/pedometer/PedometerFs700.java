/*
 * Reads pedometer data over an NFC tag by writing a command padded to 16-byte blocks with a
 * byte-sum trailer, then reading back 12 blocks per exchange. Each of the four readers (readAll,
 * readRange, readSummary, readRecords) builds a 15-byte command, collects one or more replies,
 * checks markers and the checksum, and only then overwrites some of the shared public fields:
 * idBytes, label or extraData, the totals, timestamp and the records array. Until a reader fills
 * them, the totals hold -1 and the label is empty. The whole object, records included, round-trips
 * through a Parcel in a fixed field order.
 */
package com.draratro.nfc.pedometer;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.nfc.DeviceInfo;
import com.draratro.nfc.NfcDynamicTag;
import com.draratro.nfc.err.NfcTagException;
import com.draratro.nfc.err.NfcTagInvalidDataException;

import java.util.Calendar;

import util.ByteArrayUtil;

public class PedometerFs700 extends NfcDynamicTag implements Pedometer, DeviceInfo {

    /** Flag for read all command. */
    private static final byte READ_ALL = 0x00;

    /** Flag for read range command. */
    private static final byte READ_RANGE = 0x04;

    public static final byte[] commandHeader = new byte[] {
        0x00, 0x10, 0x01, 0x00, 0x01, 0x23,
    };

    /**
     * Command buffers are padded to multiples of this size; see sendCommand.
     */
    private static final int BLOCK_SIZE = 16;

    /** Recorded data. */
    public PedometerFs700Data[] records;

    /** Device ID. */
    public byte[] idBytes;

    /**
     * Text read from the tag by readAll and readRange. It stays empty until then, which makes
     * getDeviceAddress return null.
     */
    public String label;

    /** Total step count. */
    public int totalSteps;

    /** Total calories. */
    public int totalCalories;

    /** Target step count. */
    public int targetSteps;

    /** Total distance. */
    public int totalDistance;

    /**
     * Set from a single unsigned byte by readSummary and readRecords.
     */
    public int activeMinutes;

    /**
     * Two bytes, low byte first, set by readSummary and readRecords.
     */
    public int totalSleep;

    /**
     * Time of the newest data, taken from the reply. It is null until a reader runs.
     */
    public Calendar timestamp;

    /**
     * Eleven raw bytes that readRecords copies from reply offsets 5 to 15.
     */
    public byte[] extraData;

    /**
     * -1 marks each total as not read yet; a Parcel copy keeps these values.
     */
    public PedometerFs700(final NfcDynamicTag tag) {
        super(tag);
        label = "";
        targetSteps = -1;
        totalSteps = -1;
        totalCalories = -1;
        totalDistance = -1;
        activeMinutes = -1;
        totalSleep = -1;
    }

    @Override
    public final String getDeviceName() {
        if (idBytes != null)
            return ByteArrayUtil.toHexString(idBytes);
        return null;
    }
    @Override
    public final String getDeviceAddress() {
        // An empty label counts as no address.
        return label.equals("") ? null : label;
    }

    /**
     * Returns the leading run of bytes in 0x20..0x7F, up to maxLen, decoded with the platform
     * default charset. For example, bytes 'A', 'B', 0x00 with maxLen 10 give "AB". Unless a stop
     * byte comes first, offset+maxLen must lie within data.
     */
    public static String readAscii(final byte[] data, final int offset,
        final int maxLen) {

        int i;
        for (i = 0; i < maxLen; i++) {
            final int c = data[offset + i] & 0xFF;
            if (c < 0x20 || c > 0x7F)
                break;
        }

        return new String(data, offset, i);
    }

    /**
     * Writes minute, hour, day, month (1-based) and two-digit year as BCD into five bytes from
     * offset, the order parseBcdDate reads back.
     */
    public static void writeBcdTime(final byte[] buf, final int offset) {
        final Calendar now = Calendar.getInstance();
        buf[offset + 0] = toBcd(now.get(Calendar.MINUTE));
        buf[offset + 1] = toBcd(now.get(Calendar.HOUR_OF_DAY));
        buf[offset + 2] = toBcd(now.get(Calendar.DAY_OF_MONTH));
        buf[offset + 3] = toBcd(now.get(Calendar.MONTH) + 1);
        buf[offset + 4] = toBcd(now.get(Calendar.YEAR) % 100);
    }

    /**
     * Packs a value 0..99 as two BCD digits; for example, 23 gives (2<<4)+3 = 0x23. Larger values
     * do not fit one byte.
     */
    public static byte toBcd(final int dec) {
        return (byte) (((dec / 10) << 4) + (dec % 10));
    }

    /**
     * Decodes pairs of hex digits; for example, "0A1F" gives {0x0A, 0x1F}. An odd length or a
     * non-hex pair returns null.
     */
    public static byte[] hexToBytes(final String text) {
        if (text.length() % 2 != 0) {
            return null;
        }
        try {
            final byte[] ret = new byte[text.length() / 2];
            for (int i = 0; i < ret.length; i++) {
                ret[i] = (byte) Integer.parseInt(
                    text.substring(i * 2, i * 2 + 2), 16);
            }
            return ret;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Inverse of toBcd: 0x23 gives 2*10+3 = 23. Nibbles are not range-checked, so 0x1A gives 20.
     */
    public static int fromBcd(final byte bcd) {
        final int hi = (bcd & 0xF0) >> 4;
        final int lo = bcd & 0x0F;
        return hi * 10 + lo;
    }

    /**
     * Decodes one 32-byte slot: a binary date-time at offset+1, then big-endian counters. Steps,
     * calories and the value stored as extraFirst are 24-bit. Distance and the value stored as
     * extraSecond are 24-bit and scaled by 100. Sleep is 16-bit scaled by 100, and extraThird is
     * 16-bit. For example, step bytes 0x00, 0x01, 0x02 give 258.
     */
    public static PedometerFs700Data parseRecord(final byte[] record,
        final int offset) {

        final Calendar timestamp = parseDateTime(record, offset + 1);

        final int steps = ((record[offset + 8] & 0xFF) << 16)
                        | ((record[offset + 9] & 0xFF) << 8)
                        | ((record[offset + 10] & 0xFF));

        final int distance = (((record[offset + 22] & 0xFF) << 16)
                           | ((record[offset + 23] & 0xFF) << 8)
                           | ((record[offset + 24] & 0xFF))) * 100;

        final int calories = ((record[offset + 11] & 0xFF) << 16)
                           | ((record[offset + 12] & 0xFF) << 8)
                           | ((record[offset + 13] & 0xFF));

        final int sleep = (((record[offset + 14] & 0xFF) << 8)
                          | ((record[offset + 15] & 0xFF))) * 100;

        final int active = (((record[offset + 19] & 0xFF) << 16)
                           | ((record[offset + 20] & 0xFF) << 8)
                           | ((record[offset + 21] & 0xFF))) * 100;

        final int levelEstimate = ((record[offset + 16] & 0xFF) << 16)
                                | ((record[offset + 17] & 0xFF) << 8)
                                | ((record[offset + 18] & 0xFF));

        final int extra = ((record[offset + 25] & 0xFF) << 8)
                        | ((record[offset + 26] & 0xFF));

        return new PedometerFs700Data(
            timestamp, steps, calories, distance,
            sleep, levelEstimate, active, extra);
    }

    /**
     * Reads BCD minute, hour, day, month and two-digit year from offset..offset+4, as writeBcdTime
     * writes them. The year becomes 2000 plus the two digits, the month is made zero-based, and
     * clear() leaves seconds and milliseconds at zero.
     */
    public static Calendar parseBcdDate(final byte[] data, final int offset) {
        final Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(fromBcd(data[offset + 4]) + 2000,
                fromBcd(data[offset + 3]) - 1,
                fromBcd(data[offset + 2]),
                fromBcd(data[offset + 1]),
                fromBcd(data[offset + 0]));
        return cal;
    }

    /**
     * Binary, not BCD, fields: the year is the first byte times 100 plus the second, then month
     * (1-based), day, hour, minute and second, one unsigned byte each.
     */
    public static Calendar parseDateTime(final byte[] data, final int offset) {
        final Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(((data[offset + 0] & 0xFF) * 100)
                   + (data[offset + 1] & 0xFF),
                (data[offset + 2] & 0xFF) - 1,
                 data[offset + 3] & 0xFF,
                 data[offset + 4] & 0xFF,
                 data[offset + 5] & 0xFF,
                 data[offset + 6] & 0xFF);
        return cal;
    }

    /**
     * Adds every byte but the last into a wrapping signed byte and compares the result with the
     * last byte; for example, 0x80 + 0x90 wraps to 0x10.
     */
    public static boolean verifyChecksum(final byte[] response) {
        byte sum = 0;
        for (int i = 0; i < response.length - 1; i++) {
            sum += response[i];
        }
        return sum == response[response.length - 1];
    }

    /** Pads the command to whole blocks and stores a byte sum in the last byte. */
    public final void sendCommand(final byte[] command) throws NfcTagException {

        // Rounds up to the next whole block and always leaves at least one free byte for the sum:
        // 15 bytes give 16, and 16 bytes give 32.
        final int paddedLength = ((command.length + BLOCK_SIZE) / BLOCK_SIZE)
                                 * BLOCK_SIZE;
        final byte[] commandBuf = new byte[paddedLength];

        System.arraycopy(command, 0, commandBuf, 0, command.length);

        // The sum wraps modulo 256, the same way verifyChecksum adds.
        byte sum = 0;
        for (int i = 0; i < commandBuf.length - 1; i++) {
            sum += command[i] & 0xFF;
        }
        commandBuf[commandBuf.length - 1] = sum;

        writeBlocks(commandBuf);
    }

    /**
     * Each reply is read as 12 blocks; the multi-reply readers copy 192 bytes from each one.
     */
    public final byte[] readResponse() throws NfcTagException {
        return readBlocks(12);
    }

    /**
     * Fetches three replies into one 576-byte buffer, checks it, and fills idBytes, label,
     * timestamp and 15 records. Reply i lands at i*192, so the marker at 560 is offset 176 of the
     * third reply.
     */
    public final void readAll() throws NfcTagException {

        // Bytes 1, 13 and 14 stay zero; writeBcdTime fills bytes 8..12.
        final byte[] command = new byte[15];
        command[0] = READ_ALL;
        command[2] = (byte) 0xFF;
        command[3] = (byte) 0xFF;
        command[4] = (byte) 0x17;
        command[5] = (byte) 0x70;
        command[6] = 0x00;
        command[7] = (byte) 0xAA;

        writeBcdTime(command, 8);

        final byte[] response = new byte[576];

        // The same command is sent before every read, and the i-th reply is copied to i*192.
        for (int i = 0; i < 3; i++) {
            sendCommand(command);
            final byte[] block = readResponse();
            ByteArrayUtil.toHexString(block);

            // A first byte of 0x80 in any reply aborts the whole read before any field changes.
            if (block[0] == (byte) 0x80) {
                throw new NfcTagInvalidDataException();
            }

            System.arraycopy(block, 0, response, i * 192, 192);
        }

        if (response[560] != (byte) 0x7F) {
            throw new NfcTagInvalidDataException();
        }

        // The checksum covers all 576 bytes, so its byte is the last one of the third reply.
        if (!verifyChecksum(response)) {
            throw new NfcTagInvalidDataException();
        }

        // Bytes 0..9 hold the ID as ASCII hex: ten hex characters give 5 bytes, while an
        // odd-length run or non-hex text leaves idBytes null.
        idBytes = hexToBytes(readAscii(response, 0, 10));
        ByteArrayUtil.toHexString(idBytes);
        label = readAscii(response, 16, 16);

        // Offset 33 is the date-time inside the first record slot (32 + 1).
        timestamp = (Calendar) parseDateTime(response, 33).clone();

        // Slots are 32 bytes long starting at offset 32, so the 15th slot ends at 511.
        records = new PedometerFs700Data[15];

        for (int i = 0; i < records.length; i++) {
            records[i] = parseRecord(response, 32 + i * 32);
        }
    }

    /**
     * Works like readAll but is sized by days: numDays (1..8) is sent as numDays-1 in byte 2, and
     * 24 records are expected per day.
     */
    public final void readRange(final int numDays)
            throws NfcTagException, IllegalArgumentException {

        if (numDays < 1 || numDays > 8) {
            throw new IllegalArgumentException();
        }

        final byte[] command = new byte[15];
        command[0] = READ_RANGE;
        command[2] = (byte) (numDays - 1);
        command[3] = (byte) 0xFF;
        command[4] = (byte) 0x17;
        command[5] = (byte) 0x70;
        command[6] = 0x00;
        command[7] = (byte) 0xAA;

        writeBcdTime(command, 8);

        final int numRecords = 24 * numDays;
        // Six 32-byte slots fit a 192-byte reply and the header takes one slot, so this is
        // ceil((records+1)/6). One day gives (24+1+5)/6 = 5 replies, and eight days give 33.
        final int numResponses = (numRecords + 1 + 5) / 6;
        final byte[] response = new byte[192 * numResponses];

        for (int i = 0; i < numResponses; i++) {
            sendCommand(command);
            final byte[] block = readResponse();
            ByteArrayUtil.toHexString(block);

            if (block[0] == (byte) 0x80) {
                throw new NfcTagInvalidDataException();
            }

            System.arraycopy(block, 0, response, i * 192, 192);
        }

        // The 0x7F marker sits at offset 176 of the last reply, for example 4*192+176 = 944 for
        // one day. readAll's 560 follows the same rule with three replies.
        final int tailIndex = (numResponses - 1) * 192 + 176;
        if (response[tailIndex] != (byte) 0x7F) {
            throw new NfcTagInvalidDataException();
        }
        if (!verifyChecksum(response)) {
            throw new NfcTagInvalidDataException();
        }

        idBytes = hexToBytes(readAscii(response, 0, 10));
        ByteArrayUtil.toHexString(idBytes);
        label = readAscii(response, 16, 16);

        timestamp = (Calendar) parseDateTime(response, 33).clone();

        records = new PedometerFs700Data[numRecords];

        for (int i = 0; i < records.length; i++) {
            records[i] = parseRecord(response, 32 + i * 32);
        }
    }

    /**
     * Makes a single exchange: a 0xA0 command with the current BCD time at bytes 10..14, then a
     * reply whose byte 15 must be zero and whose checksum must match. It fills idBytes, the
     * totals, activeMinutes, totalSleep, timestamp and 15 daily records, newest first.
     */
    public final void readSummary() throws NfcTagException {
        final byte[] command = new byte[15];
        command[0] = (byte) 0xA0;
        command[3] = (byte) 0x01;
        command[4] = (byte) 0x30;
        command[5] = (byte) 0x00;
        command[6] = (byte) 0x60;
        command[7] = (byte) 0x00;
        command[8] = (byte) 0x70;
        command[9] = (byte) 0x01;

        writeBcdTime(command, 10);

        sendCommand(command);

        final byte[] response = readResponse();

        if (response[15] != (byte) 0x00) {
            throw new NfcTagInvalidDataException();
        }

        if (!verifyChecksum(response)) {
            throw new NfcTagInvalidDataException();
        }

        // The five ID bytes are stored in the reverse of their reply order.
        idBytes = new byte[5];
        idBytes[0] = response[4];
        idBytes[1] = response[3];
        idBytes[2] = response[2];
        idBytes[3] = response[1];
        idBytes[4] = response[0];

        // Two BCD bytes, low pair first, count hundreds of steps: 0x45, 0x12 give 45 + 12*100 =
        // 1245, stored as 124500.
        final int steps = (fromBcd(response[5]))
                        + (fromBcd(response[6]) * 100);
        totalSteps = steps * 100;

        // Same layout, but counting tens of calories.
        final int cal = (fromBcd(response[7]))
                      + (fromBcd(response[8]) * 100);
        totalCalories = cal * 10;

        // These bytes follow the last daily slot, which ends at 16 + 11*14 + 10 = 180. Sleep is
        // two bytes, low byte first.
        activeMinutes = (response[181] & 0xFF);
        totalSleep = (response[182] & 0xFF) | ((response[183] & 0xFF) << 8);

        // Reply bytes 9..13 hold the BCD minute, hour, day, month and year of the newest day.
        final Calendar firstTimestamp = parseBcdDate(response, 9);
        timestamp = (Calendar) firstTimestamp.clone();

        records = new PedometerFs700Data[15];

        for (int i = 0; i < records.length; i++) {
            // Each day takes 11 bytes: three 3-byte BCD values, low pair first, then a 2-byte
            // value scaled by 100.
            final int offset = 16 + 11 * i;
            final int sp = (fromBcd(response[offset + 0]))
                         + (fromBcd(response[offset + 1]) * 100)
                         + (fromBcd(response[offset + 2]) * 10000);
            final int cp = (fromBcd(response[offset + 3]))
                         + (fromBcd(response[offset + 4]) * 100)
                         + (fromBcd(response[offset + 5]) * 10000);
            final int dp = (fromBcd(response[offset + 6]))
                         + (fromBcd(response[offset + 7]) * 100)
                         + (fromBcd(response[offset + 8]) * 10000);
            final int ap = (fromBcd(response[offset + 9])
                         + (fromBcd(response[offset + 10]) * 100)) * 100;


            // Values go to steps, calories, distance (times 100) and sleep, in that order, and the
            // three extras are -1. A clone is passed because firstTimestamp moves back one day
            // after each slot.
            records[i] = new PedometerFs700Data(
                (Calendar) firstTimestamp.clone(),
                sp, cp, dp * 100, ap, -1, -1, -1);

            firstTimestamp.add(Calendar.DAY_OF_MONTH, -1);
        }
    }

    /**
     * Requests numRecords 16-byte slots (10..91), sent in BCD as numRecords-1; for example, 91
     * gives 0x90. No time is stamped into this command.
     */
    public final void readRecords(final int numRecords)
        throws NfcTagException, IllegalArgumentException {

        if (numRecords < 10 || numRecords > 91) {
            throw new IllegalArgumentException();
        }

        final byte[] command = new byte[15];
        command[0] = (byte) 0xB0;
        command[1] = toBcd(numRecords - 1);
        command[2] = 0x00;

        ByteArrayUtil.toHexString(command);

        // Twelve 16-byte slots fit a 192-byte reply, and three slots are added before rounding up:
        // 10 records give (10+14)/12 = 2 replies, and 91 give 8.
        final int numBlocks = (numRecords + 2 + 1 + 11) / 12;
        final byte[] response = new byte[192 * numBlocks];

        for (int i = 0; i < numBlocks; i++) {
            sendCommand(command);
            final byte[] block = readResponse();
            ByteArrayUtil.toHexString(block);

            // A reply with 0xFF at both bytes 0 and 2 aborts the read. Unlike readAll, this reader
            // checks no 0x7F marker.
            if (block[0] == (byte) 0xFF && block[2] == (byte) 0xFF) {
                throw new NfcTagInvalidDataException();
            }

            System.arraycopy(block, 0, response, i * 192, 192);
        }

        if (!verifyChecksum(response)) {
            throw new NfcTagInvalidDataException();
        }

        idBytes = new byte[5];
        idBytes[0] = response[4];
        idBytes[1] = response[3];
        idBytes[2] = response[2];
        idBytes[3] = response[1];
        idBytes[4] = response[0];

        ByteArrayUtil.toHexString(idBytes);

        // Reply bytes 5..15 are kept raw.
        extraData = new byte[11];
        System.arraycopy(response, 5, extraData, 0, extraData.length);
        ByteArrayUtil.toHexString(extraData);

        // The target is one raw byte, not BCD.
        targetSteps = response[16] & 0xFF;

        // Totals in bytes 17..22 are each two BCD bytes, low pair first: distance is stored as
        // read, steps times 100 and calories times 10.
        final int totalCp = (fromBcd(response[17]))
                     + (fromBcd(response[18]) * 100);
        totalDistance = totalCp;

        final int totalSp = (fromBcd(response[19]))
                     + (fromBcd(response[20]) * 100);
        totalSteps = totalSp * 100;

        final int totalAp = (fromBcd(response[21]))
                     + (fromBcd(response[22]) * 100);
        totalCalories = totalAp * 10;

        // Bytes 29..31 use the same layout as readSummary's 181..183.
        activeMinutes = response[29] & 0xFF;
        totalSleep = (response[30] & 0xFF) | ((response[31] & 0xFF) << 8);

        // Bytes 23..27 hold the BCD base time, and each slot's day offset counts back from it.
        final Calendar firstTimestamp = parseBcdDate(response, 23);
        timestamp = (Calendar) firstTimestamp.clone();

        // A slot whose first byte is 0xFF is empty, so counting first sizes records exactly.
        int validCount = 0;
        for (int i = 0; i < numRecords; i++) {
            if (response[32 + i * 16] != (byte) 0xFF)
                validCount++;
        }

        records = new PedometerFs700Data[validCount];

        // Walks all numRecords slots in order and skips each 0xFF slot, so records has no null
        // elements.
        int n = 0;
        for (int i = 0; i < numRecords; i++) {

            final int offset = 32 + i * 16;

            byte firstByte = response[offset + 0];

            if (firstByte != (byte) 0xFF) {
                // Slot layout: a 2-byte day offset, then steps, calories, a value stored as
                // extraSecond (times 100) and distance (times 100), each 3 BCD bytes, and finally
                // a 2-byte sleep value (times 100).
                final int dp = (fromBcd(response[offset + 0]))
                             + (fromBcd(response[offset + 1]) * 100);
                final int sp = (fromBcd(response[offset + 2]))
                             + (fromBcd(response[offset + 3]) * 100)
                             + (fromBcd(response[offset + 4]) * 10000);
                final int cp = (fromBcd(response[offset + 5]))
                             + (fromBcd(response[offset + 6]) * 100)
                             + (fromBcd(response[offset + 7]) * 10000);
                final int ap = (fromBcd(response[offset + 8]))
                             + (fromBcd(response[offset + 9]) * 100)
                             + (fromBcd(response[offset + 10]) * 10000);
                final int acl = (fromBcd(response[offset + 11]))
                             + (fromBcd(response[offset + 12]) * 100)
                             + (fromBcd(response[offset + 13]) * 10000);
                final int slc = (fromBcd(response[offset + 14]))
                             + (fromBcd(response[offset + 15]) * 100);

                final Calendar cal = (Calendar) firstTimestamp.clone();
                // For example, a day offset of 3 dates the record three days before firstTimestamp
                // while keeping its hour and minute.
                cal.add(Calendar.DAY_OF_MONTH, -dp);

                final int extra1 = -1;
                final int extra2 = -1;

                records[n++] = new PedometerFs700Data(cal, sp, cp, acl * 100,
                        slc * 100, extra1, ap * 100, extra2);
            }

        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        // The field order here must match the Parcel constructor exactly.
        super.writeToParcel(parcel, flags);

        parcel.writeTypedArray(records, flags);

        parcel.writeByteArray(idBytes);

        parcel.writeString(label);

        parcel.writeInt(totalSteps);
        parcel.writeInt(totalCalories);
        parcel.writeInt(targetSteps);
        parcel.writeInt(totalDistance);
        parcel.writeInt(activeMinutes);
        parcel.writeInt(totalSleep);

        parcel.writeByteArray(extraData);

        // The timestamp is sent as a 1/0 presence flag followed by six fields, so milliseconds and
        // time zone are not kept.
        if (timestamp != null) {
            parcel.writeInt(1);
            parcel.writeInt(timestamp.get(Calendar.YEAR));
            parcel.writeInt(timestamp.get(Calendar.MONTH));
            parcel.writeInt(timestamp.get(Calendar.DAY_OF_MONTH));
            parcel.writeInt(timestamp.get(Calendar.HOUR_OF_DAY));
            parcel.writeInt(timestamp.get(Calendar.MINUTE));
            parcel.writeInt(timestamp.get(Calendar.SECOND));
        } else {
            parcel.writeInt(0);
        }
    }

    public static final Parcelable.Creator<PedometerFs700> CREATOR
        = new Parcelable.Creator<PedometerFs700>() {

            @Override
            public PedometerFs700 createFromParcel(final Parcel in) {
                return new PedometerFs700(in);
            }

            @Override
            public PedometerFs700[] newArray(final int size) {
                return new PedometerFs700[size];
            }
    };

    /**
     * Reads fields in writeToParcel's order. The rebuilt timestamp uses the default time zone and
     * zero milliseconds.
     */
    public PedometerFs700(final Parcel in) {
        super(in);

        records = in.createTypedArray(PedometerFs700Data.CREATOR);

        idBytes = in.createByteArray();
        label = in.readString();

        totalSteps = in.readInt();
        totalCalories = in.readInt();
        targetSteps = in.readInt();
        totalDistance = in.readInt();
        activeMinutes = in.readInt();
        totalSleep = in.readInt();

        extraData = in.createByteArray();

        if (in.readInt() != 0) {
            final int year = in.readInt();
            final int month = in.readInt();
            final int day = in.readInt();
            final int hour = in.readInt();
            final int minute = in.readInt();
            final int second = in.readInt();
            timestamp = Calendar.getInstance();
            timestamp.clear();
            timestamp.set(year, month, day, hour, minute, second);
        } else {
            timestamp = null;
        }
    }

}
