/*
 * Reads a pedometer over NFC through NfcDynamicTag. fetchData writes one 16-byte block that holds
 * the current local time in BCD and a checksum, then reads 12 blocks back. From that response it
 * decodes a reversed serial number, two BCD totals, the device clock and 15 daily records. The
 * records are ordered newest first, starting at midnight of the device date and going back one day
 * per entry. writeToParcel and the Parcel constructor carry the records, the serial, the totals
 * and an optional date in the same fixed order.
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

public class PedometerJp700 extends NfcDynamicTag implements Pedometer, DeviceInfo {
    public static final byte[] COMMAND_A = {0, 49, 0, 0, 1, 32};
    public static final byte[] COMMAND_B = {0, 49, 0, 0, 1, 33};
    public static final byte[] COMMAND_C = {0, 49, 0, 1, 1, 34};
    public static final Parcelable.Creator<PedometerJp700> CREATOR = new Parcelable.Creator<PedometerJp700>() {
        @Override
        public PedometerJp700 createFromParcel(Parcel parcel) {
            return new PedometerJp700(parcel);
        }

        @Override
        public PedometerJp700[] newArray(int size) {
            return new PedometerJp700[size];
        }
    };
    public Calendar date;
    public PedometerData[] records;
    public byte[] serialNumber;
    /**
     * Both totals stay at -1 until fetchData succeeds or a Parcel supplies them.
     */
    public int totalDistance = -1;
    public int totalSteps = -1;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String getDeviceAddress() {
        return "JP700";
    }

    @Override
    public final String getDeviceName() {
        byte[] serialNumber = this.serialNumber;
        if (serialNumber != null) {
            return ByteArrayUtil.toHexString(serialNumber);
        }
        return null;
    }

    /**
     * Splits one packed-BCD byte into tens (high nibble) and ones (low nibble), for example 0x47
     * gives 4*10+7=47. Nibbles above 9 are not rejected, so 0xAB gives 10*10+11=111.
     */
    public static int decodeBcd(byte b) {
        return (((b & 240) / 16) * 10) + (b & 15);
    }

    public PedometerJp700(NfcDynamicTag nfcDynamicTag) {
        super(nfcDynamicTag);
    }

    /**
     * fetchData must run before the fields are read; until then the totals are -1 and the other
     * fields are null. A nonzero status throws before any field is assigned, so earlier values
     * survive.
     */
    public final void fetchData() throws NfcTagException {
        // Byte 0 and bytes 6 to 9 are fixed, bytes 10 to 14 take the current minute, hour, day,
        // month and two-digit year, and every other byte stays zero.
        byte[] command = new byte[15];
        command[0] = (byte) -96;
        command[6] = (byte) 96;
        command[7] = (byte) 0;
        command[8] = (byte) 0;
        command[9] = (byte) 1;
        Calendar now = Calendar.getInstance();
        int i = now.get(Calendar.MINUTE);
        // Packs a decimal value into BCD by placing the tens in the high nibble, for example
        // minute 37 becomes 3*16+7=55, which is 0x37.
        command[10] = (byte) ((((i / 10) * 16) + (i % 10)) & 255);
        i = now.get(Calendar.HOUR_OF_DAY);
        command[11] = (byte) (((((i / 10) * 16) + (i % 10)) & -1) & 255);
        i = now.get(Calendar.DATE);
        command[12] = (byte) (((((i / 10) * 16) + (i % 10)) & -1) & 255);
        // Calendar.MONTH is zero-based, so 1 is added to get the month number the device expects.
        i = now.get(Calendar.MONTH) + 1;
        command[13] = (byte) (((((i / 10) * 16) + (i % 10)) & -1) & 255);
        i = now.get(Calendar.YEAR) % 100;
        command[14] = (byte) (((((i / 10) * 16) + (i % 10)) & -1) & 255);
        // The command fills the first 15 bytes of the block, and the last byte is the low 8 bits
        // of their unsigned sum; a sum of 0x1A3 is stored as 0xA3.
        byte[] block = new byte[16];
        System.arraycopy(command, 0, block, 0, 15);
        i = 0;
        for (int index = 0; index < 15; index++) {
            i += command[index] & 255;
        }
        block[15] = (byte) (i & 255);
        writeBlocks(block);
        // The record loop below reads up to index 16+14*11+10=180, so the response must hold at
        // least 181 bytes.
        byte[] response = readBlocks(12);
        if (response[15] != (byte) 0) {
            throw new NfcTagInvalidDataException();
        }
        // Bytes 0 to 4 hold the serial with the least significant byte first, so they are reversed
        // here for display as hex.
        this.serialNumber = new byte[]{response[4], response[3], response[2], response[1], response[0]};
        // Each total is two BCD bytes with the low pair first, for example 0x34 then 0x12 gives
        // 34+12*100=1234, which is stored as 1234000 steps.
        int value = decodeBcd(response[5]) + (decodeBcd(response[6]) * 100);
        this.totalSteps = (1000 * value) & -1;
        value = decodeBcd(response[7]) + (decodeBcd(response[8]) * 100);
        this.totalDistance = (10 * value) & -1;
        Calendar day = Calendar.getInstance();
        day.clear();
        // Bytes 9 to 13 are the minute, hour, day, month and year after 2000, all in BCD; the
        // month is lowered by 1 for Calendar.
        day.set(decodeBcd(response[13]) + 2000, decodeBcd(response[12]) - 1, decodeBcd(response[11]), decodeBcd(response[10]), decodeBcd(response[9]));
        this.date = (Calendar) day.clone();
        int year = day.get(Calendar.YEAR);
        int month = day.get(Calendar.MONTH);
        int dayOfMonth = day.get(Calendar.DATE);
        // Clearing and setting only the year, month and day drops the hour and minute, so every
        // record date falls at midnight.
        day.clear();
        day.set(year, month, dayOfMonth);
        this.records = new PedometerData[15];
        i = 0;
        while (i < this.records.length) {
            // Record i starts at 16+11*i. Its layout is three BCD bytes (low pair first) for the
            // first value, three for the second, three for the third scaled by 100, and two for
            // the fourth scaled by 100.
            int offset = (i * 11) + 16;
            // Each record gets its own clone because the day is moved back after every entry.
            Calendar calendar = (Calendar) day.clone();
            this.records[i] = new PedometerData(calendar,
                    (decodeBcd(response[offset + 2]) * 10000) + (decodeBcd(response[offset + 1]) * 100) + decodeBcd(response[offset + 0]),
                    (decodeBcd(response[offset + 5]) * 10000) + (decodeBcd(response[offset + 4]) * 100) + decodeBcd(response[offset + 3]),
                    ((decodeBcd(response[offset + 8]) * 10000) + (decodeBcd(response[offset + 7]) * 100) + decodeBcd(response[offset + 6])) * 100,
                    ((decodeBcd(response[offset + 10]) * 100) + decodeBcd(response[offset + 9])) * 100);
            // records[0] is the device date, and records[14] is 14 days earlier.
            day.add(Calendar.DATE, -1);
            i++;
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeTypedArray(this.records, flags);
        parcel.writeByteArray(this.serialNumber);
        parcel.writeInt(this.totalSteps);
        parcel.writeInt(this.totalDistance);
        // A 1 or 0 flag marks whether the date is present, and the constructor reads it before it
        // reads the six date fields.
        if (this.date != null) {
            parcel.writeInt(1);
            parcel.writeInt(this.date.get(Calendar.YEAR));
            parcel.writeInt(this.date.get(Calendar.MONTH));
            parcel.writeInt(this.date.get(Calendar.DATE));
            parcel.writeInt(this.date.get(Calendar.HOUR_OF_DAY));
            parcel.writeInt(this.date.get(Calendar.MINUTE));
            parcel.writeInt(this.date.get(Calendar.SECOND));
            return;
        }
        parcel.writeInt(0);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; the date is rebuilt only
     * when the flag is nonzero.
     */
    public PedometerJp700(Parcel parcel) {
        super(parcel);
        this.records = parcel.createTypedArray(PedometerData.CREATOR);
        this.serialNumber = parcel.createByteArray();
        this.totalSteps = parcel.readInt();
        this.totalDistance = parcel.readInt();
        if (parcel.readInt() != 0) {
            int year = parcel.readInt();
            int month = parcel.readInt();
            int dayOfMonth = parcel.readInt();
            int hour = parcel.readInt();
            int minute = parcel.readInt();
            int second = parcel.readInt();
            this.date = Calendar.getInstance();
            // Clearing first leaves the milliseconds at zero, so the rebuilt date matches only to
            // the second.
            this.date.clear();
            this.date.set(year, month, dayOfMonth, hour, minute, second);
            return;
        }
        this.date = null;
    }
}
