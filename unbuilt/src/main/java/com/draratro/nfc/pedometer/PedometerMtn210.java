/*
 * Reads a pedometer over an NFC dynamic tag with a framed request and reply protocol. readRecords
 * first asks for a header with the device clock and summary values, then requests daily records
 * backwards from that day until 15 are gathered or an earliest date is reached. Each frame starts
 * with 0xB7 and a command code, holds its length in byte 2 and a status in byte 3, and has a
 * byte-5 checksum that makes all its bytes sum to zero. Results stay in public fields and move
 * through Android Parcels.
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

public class PedometerMtn210 extends NfcDynamicTag implements Pedometer, DeviceInfo
{
    public String name;
    public Calendar date;
    /**
     * Header values: wordAt13 is a little-endian word times 100, valueAt15 a byte times 10, and
     * the others raw bytes or little-endian words at the offsets in their names; all stay -1 until
     * readRecords parses a header.
     */
    public int wordAt13;
    public int valueAt15;
    public int valueAt11;
    public int valueAt12;
    public int valueAt23;
    public int valueAt31;
    public int wordAt24;
    public int wordAt27;
    public int wordAt29;
    /**
     * Newest day first, and it may hold fewer than 15 when the earliest date is reached.
     */
    public PedometerMtn210Data[] records;
    public static final byte[] EMPTY_BYTES;
    public static final Parcelable.Creator<PedometerMtn210>
    CREATOR = new Parcelable.Creator<PedometerMtn210>() {
        @Override
        public final PedometerMtn210 createFromParcel(final Parcel parcel) {
            return new PedometerMtn210(parcel);
        }
        
        @Override
        public final PedometerMtn210[] newArray(final int size) {
            return new PedometerMtn210[size];
        }
    };
    
    static {
        EMPTY_BYTES = new byte[0];
    }
    
    /**
     * Every reading starts unset, as null or -1.
     */
    public PedometerMtn210(final NfcDynamicTag nfcDynamicTag) {
        super(nfcDynamicTag);
        this.name = null;
        this.date = null;
        this.wordAt13 = -1;
        this.valueAt15 = -1;
        this.valueAt11 = -1;
        this.valueAt12 = -1;
        this.valueAt23 = -1;
        this.valueAt31 = -1;
        this.wordAt24 = -1;
        this.wordAt27 = -1;
        this.wordAt29 = -1;
    }
    
    @Override
    public final String getDeviceName() {
        return this.name;
    }
    
    @Override
    public final String getDeviceAddress() {
        return "";
    }
    
    @Override
    public final int describeContents() {
        return 0;
    }
    
    /**
     * Any frame with the wrong marker, command, length, status or checksum aborts with
     * NfcTagInvalidDataException; records is assigned only after every request succeeds, though
     * header fields may already be set.
     */
    public final void readRecords() throws NfcTagException {
        final byte[] command = new byte[19];
        // Header request: marker 0xB7, command 16, length 19 and status 0, with every other byte
        // zero apart from the checksum.
        command[0] = -73;
        command[1] = 16;
        command[2] = (byte) 19;
        command[3] = 0;
        command[4] = 0;
        command[7] = command[6] = (byte) 0;
        // Byte 5 is chosen so that all bytes of the frame sum to zero.
        byte sum = 0;
        for (int n = 0; n < 19; ++n) {
            sum += command[n];
        }
        command[5] = (byte) -sum;
        // The checksum is computed on the plain bytes before transform, and replies are
        // transformed back before their sum is checked.
        ByteArrayUtil.transform(command);
        // Padded to 32 bytes for writeBlocks; only the first 19 are set.
        final byte[] paddedCommand = new byte[32];
        System.arraycopy(command, 0, paddedCommand, 0, 19);
        this.writeBlocks(paddedCommand);
        final byte[] response = this.getBlocksOfNfcTag();
        ByteArrayUtil.transform(response);
        if ((response[0] & 0xFF) == 183 && (response[1] & 0xFF) == 16) {
            final int length = response[2] & 0xFF;
            // Byte 2 gives how many bytes the sum covers, and at least 32 are required because the
            // fields read below reach byte 31.
            if (length >= 32 && (response[3] & 0xFF) == 0) {
                byte check = 0;
                for (int n = 0; n < length; ++n) {
                    check += response[n];
                }
                if (check != 0) {
                    throw new NfcTagInvalidDataException();
                }
                final Calendar instance = Calendar.getInstance();
                instance.clear();
                // The clock is stored second first: bytes 16 to 21 are second, minute, hour, day,
                // month counted from 1 and two-digit year.
                instance.set((response[21] & 0xFF) + 2000, (response[20] & 0xFF) - 1, response[19] & 0xFF, response[18] & 0xFF,
                        response[17] & 0xFF, response[16] & 0xFF);
                this.date = (Calendar) instance.clone();
                this.name = ByteArrayUtil.transform(new byte[]{});
                this.valueAt11 = response[11] & 0xFF;
                this.valueAt12 = response[12] & 0xFF;
                // Little-endian: 0x10 0x27 gives 10000, stored as 1000000 after scaling by 100.
                this.wordAt13 = ((response[13] & 0xFF) | (response[14] & 0xFF) << 8) * 100;
                this.valueAt15 = (response[15] & 0xFF) * 10;
                this.valueAt23 = response[23] & 0xFF;
                this.wordAt24 = (response[24] & 0xFF) | (response[25] & 0xFF) << 8;
                this.wordAt27 = (response[27] & 0xFF) | (response[28] & 0xFF) << 8;
                this.wordAt29 = (response[29] & 0xFF) | (response[30] & 0xFF) << 8;
                this.valueAt31 = response[31] & 0xFF;
                // Records are not requested for days before this date.
                final Calendar earliest = Calendar.getInstance();
                earliest.clear();
                earliest.set(2012, 11, 31, 0, 0, 0);
                final Calendar day = Calendar.getInstance();
                day.clear();
                day.set(this.date.get(Calendar.YEAR), this.date.get(Calendar.MONTH), this.date.get(Calendar.DATE));
                final PedometerMtn210Data[] collected = new PedometerMtn210Data[15];
                int count = 0;
                // day starts at midnight of the header date and moves back one day per record; the
                // loop ends after 15 records or once day falls before earliest.
                while (count < 15 && !day.before(earliest)) {
                    int days = 15 - count;
                    if (days > 18) {
                        days = 18;
                    }
                    // Asks for no more whole days than lie between day and earliest: with 10 still
                    // needed and 4 days to spare, 4 are requested, and with none to spare the loop
                    // stops.
                    if (days > (day.getTimeInMillis() - earliest.getTimeInMillis()) / 1000L / 60L / 60L / 24L) {
                        days = (int) ((day.getTimeInMillis() - earliest.getTimeInMillis()) / 1000L / 60L / 60L
                                / 24L);
                        if (days == 0) {
                            break;
                        }
                    }
                    // Record request: marker, command 17, length 10 and status 0, then the first
                    // day as day, month counted from 1 and two-digit year in bytes 6 to 8, and the
                    // day count in byte 9.
                    final byte[] request = new byte[10];
                    request[0] = -73;
                    request[1] = 17;
                    request[2] = (byte) 10;
                    request[3] = 0;
                    request[4] = 0;
                    request[6] = (byte) day.get(Calendar.DATE);
                    request[7] = (byte) (day.get(Calendar.MONTH) + 1);
                    request[8] = (byte) (day.get(Calendar.YEAR) % 100);
                    request[9] = (byte) days;
                    byte requestSum = 0;
                    for (int n = 0; n < 10; ++n) {
                        requestSum += request[n];
                    }
                    request[5] = (byte) -requestSum;
                    ByteArrayUtil.transform(request);
                    final byte[] paddedRequest = new byte[16];
                    System.arraycopy(request, 0, paddedRequest, 0, 10);
                    this.writeBlocks(paddedRequest);
                    final byte[] reply = this.getBlocksOfNfcTag();
                    ByteArrayUtil.transform(reply);
                    if ((reply[0] & 0xFF) == 183 && (reply[1] & 0xFF) == 17) {
                        final int replyLength = reply[2] & 0xFF;
                        // Each record is 10 bytes after a 6-byte header, so that many days needs a
                        // length of at least days*10+6.
                        if (replyLength >= days * 10 + 6 && (reply[3] & 0xFF) == 0) {
                            byte replySum = 0;
                            for (int n = 0; n < replyLength; ++n) {
                                replySum += reply[n];
                            }
                            if (replySum != 0) {
                                throw new NfcTagInvalidDataException();
                            }
                            for (int n = 0; n < days; ++n) {
                                // Record n covers the requested day minus n days, and each record
                                // gets its own Calendar copy.
                                final int base = n * 10 + 6;
                                final Calendar calendar = (Calendar) day.clone();
                                // High bits of the values are packed into the last byte of each record.
                                final int flags = reply[base + 9] & 0xFF;
                                // Flags bit 0 is bit 16 of steps: bytes 0x10 0x27 with bit 0 set
                                // give 10000+65536 = 75536. Bit 1 extends aerobic steps, bits 2-3
                                // valueAt8, bits 4-5 distance and bits 6-7 calories.
                                final int steps = (reply[base] & 0xFF) | (reply[base + 1] & 0xFF) << 8 | (flags & 1) << 16;
                                final int aerobicSteps = (reply[base + 2] & 0xFF) | (reply[base + 3] & 0xFF) << 8 | (flags >> 1 & 1) << 16;
                                // Distance and calories are 18-bit values scaled by 200.
                                final int distance = ((reply[base + 4] & 0xFF) | (reply[base + 5] & 0xFF) << 8 | (flags >> 4 & 3) << 16)
                                        * 200;
                                final int calories = ((reply[base + 6] & 0xFF) | (reply[base + 7] & 0xFF) << 8 | (flags >> 6 & 3) << 16) * 200;
                                final int valueAt8 = (reply[base + 8] & 0xFF) | (flags >> 2 & 3) << 8;
                                collected[count + n] = new PedometerMtn210Data(calendar, steps, aerobicSteps, calories, distance, valueAt8);
                                day.add(Calendar.DATE, -1);
                            }
                            // day has already moved back once per record, so the next request
                            // starts on the day before the last record received.
                            count += days;
                            continue;
                        }
                    }
                    throw new NfcTagInvalidDataException();
                }
                // Trims the array to the records actually collected, so no trailing null slots
                // remain.
                if (count < 15) {
                    System.arraycopy(collected, 0, this.records = new PedometerMtn210Data[count], 0, count);
                } else {
                    this.records = collected;
                }
                return;
            }
        }
        throw new NfcTagInvalidDataException();
    }
    
    public final byte[] getBlocksOfNfcTag() throws NfcTagException {
        return this.readBlocks(12);
    }
    
    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        // Order is base, records, name, a date flag with six parts, then the nine header values;
        // the Parcel constructor must read them identically.
        super.writeToParcel(parcel, flags);
        parcel.writeTypedArray(this.records, flags);
        parcel.writeString(this.name);
        // Milliseconds and time zone are not carried, so the date is rebuilt in the default zone.
        if (this.date != null) {
            parcel.writeInt(1);
            parcel.writeInt(this.date.get(Calendar.YEAR));
            parcel.writeInt(this.date.get(Calendar.MONTH));
            parcel.writeInt(this.date.get(Calendar.DATE));
            parcel.writeInt(this.date.get(Calendar.HOUR_OF_DAY));
            parcel.writeInt(this.date.get(Calendar.MINUTE));
            parcel.writeInt(this.date.get(Calendar.SECOND));
        }
        else {
            parcel.writeInt(0);
        }
        parcel.writeInt(this.wordAt13);
        parcel.writeInt(this.valueAt15);
        parcel.writeInt(this.valueAt11);
        parcel.writeInt(this.valueAt12);
        parcel.writeInt(this.valueAt23);
        parcel.writeInt(this.valueAt31);
        parcel.writeInt(this.wordAt24);
        parcel.writeInt(this.wordAt27);
        parcel.writeInt(this.wordAt29);
    }
    
    public PedometerMtn210(final Parcel parcel) {
        super(parcel);
        this.name = null;
        this.date = null;
        this.wordAt13 = -1;
        this.valueAt15 = -1;
        this.valueAt11 = -1;
        this.valueAt12 = -1;
        this.valueAt23 = -1;
        this.valueAt31 = -1;
        this.wordAt24 = -1;
        this.wordAt27 = -1;
        this.wordAt29 = -1;
        // Reads in writeToParcel's order, overwriting the -1 and null defaults set just above.
        this.records = parcel.createTypedArray(PedometerMtn210Data.CREATOR);
        this.name = parcel.readString();
        if (parcel.readInt() != 0) {
            final int year = parcel.readInt();
            final int month = parcel.readInt();
            final int day = parcel.readInt();
            final int hour = parcel.readInt();
            final int minute = parcel.readInt();
            final int second = parcel.readInt();
            (this.date = Calendar.getInstance()).clear();
            this.date.set(year, month, day, hour, minute, second);
        }
        else {
            this.date = null;
        }
        this.wordAt13 = parcel.readInt();
        this.valueAt15 = parcel.readInt();
        this.valueAt11 = parcel.readInt();
        this.valueAt12 = parcel.readInt();
        this.valueAt23 = parcel.readInt();
        this.valueAt31 = parcel.readInt();
        this.wordAt24 = parcel.readInt();
        this.wordAt27 = parcel.readInt();
        this.wordAt29 = parcel.readInt();
    }
}
