/*
 * Reads a pedometer's daily summary over an NFC tag in one exchange. readSummary builds a 15-byte
 * 0xA0 command stamped with the current time in BCD, writes it as one 16-byte block with a
 * byte-sum trailer, reads 12 blocks back, and checks byte 15 and the checksum. It then fills
 * idBytes, the step and calorie totals, timestamp and 15 daily records. activeMinutes and
 * targetSteps stay -1 after readSummary. The object round-trips through a Parcel in a fixed field
 * order.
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

public class PedometerFs750 extends NfcDynamicTag implements Pedometer, DeviceInfo {

    /** Flag for read summary command. */
    private static final byte READ_SUMMARY = (byte) 0xA0;

    public static final byte[] commandHeader = new byte[] {
        0x00, 0x10, 0x01, 0x00, 0x01, 0x34,
    };

    /** Recorded data. */
    public PedometerFs750Data[] records;

    /** Device ID. */
    public byte[] idBytes;

    public int totalSteps;

    public int totalCalories;

    /** Target step count. */
    public int targetSteps;

    public int activeMinutes;

    /** Timestamp */
    public Calendar timestamp;

    /**
     * -1 marks values not yet read.
     */
    public PedometerFs750(final NfcDynamicTag tag) {
        super(tag);

        totalSteps = -1;
        totalCalories = -1;
        targetSteps = -1;
        activeMinutes = -1;
    }

    @Override
    public final String getDeviceName() {
        if (idBytes != null)
            return ByteArrayUtil.toHexString(idBytes);
        return null;
    }

    @Override
    public final String getDeviceAddress() {
        // No address is reported for this device.
        return null;
    }

    /**
     * Decodes two BCD digits; for example, 0x45 gives 45. Nibbles are not range-checked.
     */
    public static int fromBcd(final byte bcd) {
        final int hi = (bcd & 0xF0) >> 4;
        final int lo = bcd & 0x0F;
        return hi * 10 + lo;
    }

    public final void readSummary() throws NfcTagException {

        final byte[] command = new byte[15];
        command[0] = READ_SUMMARY;
        command[3] = (byte) 0x01;
        command[4] = (byte) 0x30;
        command[5] = (byte) 0x00;
        command[6] = (byte) 0x60;
        command[7] = (byte) 0x00;
        command[8] = (byte) 0x70;
        command[9] = (byte) 0x01;

        final Calendar now = Calendar.getInstance();

        // Time components are sent as BCD, e.g. 0x23 for 23.
        command[10] = (byte) (((now.get(Calendar.MINUTE) / 10) * 0x10)
                            + (now.get(Calendar.MINUTE) % 10));
        command[11] = (byte) (((now.get(Calendar.HOUR_OF_DAY) / 10) * 0x10)
                            + (now.get(Calendar.HOUR_OF_DAY) % 10));
        command[12] = (byte) (((now.get(Calendar.DAY_OF_MONTH) / 10) * 0x10)
                            + (now.get(Calendar.DAY_OF_MONTH) % 10));
        command[13] = (byte) ((((now.get(Calendar.MONTH) + 1) / 10) * 0x10)
                            + ((now.get(Calendar.MONTH) + 1) % 10));
        // Only the last two digits of the year are sent.
        command[14] = (byte) (((now.get(Calendar.YEAR) % 100 / 10) * 0x10)
                            + (now.get(Calendar.YEAR) % 100 % 10));

        // One block with a byte sum in the last byte.
        final byte[] commandBuf = new byte[16];

        System.arraycopy(command, 0, commandBuf, 0, command.length);

        // The sum covers bytes 0..14 and wraps modulo 256.
        byte sum = 0;
        for (int i = 0; i < commandBuf.length - 1; i++) {
            sum += command[i] & 0xFF;
        }
        commandBuf[commandBuf.length - 1] = sum;

        writeBlocks(commandBuf);

        final byte[] response = readBlocks(12);

        // If byte 15 is not zero, the reply is rejected before any field changes.
        if (response[15] != (byte) 0x00) {
            throw new NfcTagInvalidDataException();
        }

        // Every reply byte but the last is summed with byte wraparound, and the result must equal
        // the last byte.
        byte responseSum = 0;
        for (int i = 0; i < response.length - 1; i++) {
            responseSum += response[i];
        }
        if (responseSum != response[response.length - 1]) {
            throw new NfcTagInvalidDataException();
        }

        // ID bytes are stored in reverse order.
        idBytes = new byte[5];
        idBytes[0] = response[4];
        idBytes[1] = response[3];
        idBytes[2] = response[2];
        idBytes[3] = response[1];
        idBytes[4] = response[0];

        // Totals are two BCD bytes, low pair first: steps count hundreds (0x45, 0x12 give 124500),
        // and calories count tens.
        final int steps = (fromBcd(response[5]))
                        + (fromBcd(response[6]) * 100);
        totalSteps = steps * 100;

        final int cal = (fromBcd(response[7]))
                      + (fromBcd(response[8]) * 100);
        totalCalories = cal * 10;

        final Calendar firstTimestamp = Calendar.getInstance();
        firstTimestamp.clear();
        // Bytes 9..13 are BCD minute, hour, day, month and two-digit year; clear() leaves the
        // seconds at zero.
        firstTimestamp.set(fromBcd(response[13]) + 2000,
                           fromBcd(response[12]) - 1,
                           fromBcd(response[11]),
                           fromBcd(response[10]),
                           fromBcd(response[9]));

        timestamp = (Calendar) firstTimestamp.clone();

        records = new PedometerFs750Data[15];

        for (int i = 0; i < records.length; i++) {

            // Days are 11 bytes each from offset 16, so the 15th ends at 16 + 11*14 + 10 = 180.
            final int offset = 16 + 11 * i;

            // Three 3-byte BCD values, low pair first, then a 2-byte value scaled by 100; for
            // example, bytes 0x56, 0x34, 0x12 give 56 + 3400 + 120000 = 123456.
            final int sp = (fromBcd(response[offset + 0]))
                         + (fromBcd(response[offset + 1]) * 100)
                         + (fromBcd(response[offset + 2]) * 10000);
            final int dp = (fromBcd(response[offset + 3]))
                         + (fromBcd(response[offset + 4]) * 100)
                         + (fromBcd(response[offset + 5]) * 10000);
            final int cp = (fromBcd(response[offset + 6]))
                         + (fromBcd(response[offset + 7]) * 100)
                         + (fromBcd(response[offset + 8]) * 10000);
            final int ap = (fromBcd(response[offset + 9])
                          + (fromBcd(response[offset + 10]) * 100)) * 100;

            // The clone keeps each record's date fixed while firstTimestamp steps back one day per
            // slot. The third value is passed times 100.
            records[i] = new PedometerFs750Data(
                (Calendar) firstTimestamp.clone(),
                sp, dp, cp * 100, ap);

            firstTimestamp.add(Calendar.DAY_OF_MONTH, -1);
        }

    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        // The order must match the Parcel constructor. The timestamp follows as a 1/0 flag and six
        // fields, dropping milliseconds and time zone.
        super.writeToParcel(parcel, flags);

        parcel.writeTypedArray(records, flags);

        parcel.writeByteArray(idBytes);

        parcel.writeInt(totalSteps);
        parcel.writeInt(totalCalories);
        parcel.writeInt(targetSteps);
        parcel.writeInt(activeMinutes);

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

    public static final Parcelable.Creator<PedometerFs750> CREATOR
        = new Parcelable.Creator<PedometerFs750>() {

            @Override
            public PedometerFs750 createFromParcel(final Parcel in) {
                return new PedometerFs750(in);
            }

            @Override
            public PedometerFs750[] newArray(final int size) {
                return new PedometerFs750[size];
            }
    };

    /**
     * Reads fields in writeToParcel's order, and the timestamp is rebuilt in the default time
     * zone.
     */
    public PedometerFs750(final Parcel in) {
        super(in);

        records = in.createTypedArray(PedometerFs750Data.CREATOR);

        idBytes = in.createByteArray();

        totalSteps = in.readInt();
        totalCalories = in.readInt();
        targetSteps = in.readInt();
        activeMinutes = in.readInt();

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
