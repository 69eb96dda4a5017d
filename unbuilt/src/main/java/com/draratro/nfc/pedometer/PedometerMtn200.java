/*
 * Reads a pedometer's stored summary and daily records over an NFC dynamic tag by writing a
 * command and reading blocks back, keeping the results in public fields that travel through
 * Android Parcels. readBinaryRecords sends one command three times and assembles a 576-byte binary
 * image, while readBcdRecords does a single exchange whose values are BCD coded. Both fill name,
 * date and an array of 15 PedometerMtn200Data, and both throw NfcTagInvalidDataException on a bad
 * marker, status or checksum. Each outgoing command goes through sendCommand, which pads it and
 * adds a checksum, and each reply comes from getBlocksOfNfcTag.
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

public class PedometerMtn200 extends NfcDynamicTag implements Pedometer, DeviceInfo
{
    /**
     * Filled from bytes 0 to 15 of the binary image; getDeviceName returns it.
     */
    public String name;
    /**
     * Filled from bytes 16 to 31 of the binary image only; getDeviceAddress returns it.
     */
    public String version;
    public Calendar date;
    /**
     * valueAt5 and valueAt7 are set only by readBcdRecords and stay -1 after a binary read.
     */
    public int valueAt5;
    public int valueAt7;
    /**
     * The read methods never set the reserved values; they stay -1 unless restored from a Parcel.
     */
    public int reserved1;
    public int reserved2;
    public int reserved3;
    public int reserved4;
    public PedometerMtn200Data[] records;
    public static final byte[] EMPTY_BYTES;
    public static final Parcelable.Creator<PedometerMtn200>
    CREATOR = new Parcelable.Creator<PedometerMtn200>() {
        @Override
        public final PedometerMtn200 createFromParcel(final Parcel parcel) {
            return new PedometerMtn200(parcel);
        }
        
        @Override
        public final PedometerMtn200[] newArray(final int size) {
            return new PedometerMtn200[size];
        }
    };
    
    static {
        EMPTY_BYTES = new byte[0];
    }
    
    /**
     * Wraps an existing tag, and every reading starts unset, as null or -1, until one of the read
     * methods runs.
     */
    public PedometerMtn200(final NfcDynamicTag nfcDynamicTag) {
        super(nfcDynamicTag);
        this.name = null;
        this.version = null;
        this.date = null;
        this.valueAt5 = -1;
        this.valueAt7 = -1;
        this.reserved1 = -1;
        this.reserved2 = -1;
        this.reserved3 = -1;
        this.reserved4 = -1;
    }
    
    // Reads up to 16 printable ASCII characters starting at the given offset.
    public static String readAscii(final byte[] array, final int offset) {
        int length;
        // Stops at the first byte below 32 or above 127, so 'A', 'B', then a zero byte gives
        // length 2; with no such byte 16 bytes are taken, which needs offset plus 15 inside the
        // array.
        for (length = 0; length < 16; ++length) {
            final int c = array[offset + length] & 0xFF;
            if (c < 32 || c > 127) {
                break;
            }
        }
        return new String(array, offset, length);
    }
    
    /**
     * Packs a value from 0 to 99 into two decimal nibbles: 42 gives 4*16+2 = 66, which is 0x42.
     */
    public static byte toBcd(final int n) {
        return (byte)(n / 10 * 16 + n % 10);
    }
    
    /**
     * Reverse of toBcd: 0x42 gives 4*10+2 = 42; nibbles above 9 are not rejected and simply add
     * in.
     */
    public static int fromBcd(final byte b) {
        return (b & 0xF0) / 16 * 10 + (b & 0xF);
    }
    
    // Date stored as BCD bytes: minute, hour, day, month, year (two digits).
    public static Calendar readBcdDate(final byte[] array, final int offset) {
        final Calendar instance = Calendar.getInstance();
        instance.clear();
        // Reads the bytes from offset+4 down to offset, adds 2000 to the two-digit year and
        // subtracts 1 from the month because Calendar months start at 0; seconds stay 0 after
        // clear().
        instance.set(fromBcd(array[offset + 4]) + 2000, fromBcd(array[offset + 3]) - 1, fromBcd(array[offset + 2]), fromBcd(array[offset + 1]), fromBcd(array[offset]));
        return instance;
    }
    
    // Date stored as binary bytes: century, year, month, day, hour, minute, second.
    public static Calendar readBinaryDate(final byte[] array, final int offset) {
        final Calendar instance = Calendar.getInstance();
        instance.clear();
        // Bytes are read unsigned, a century byte c and year byte y give the year c*100+y, and the
        // month is made zero-based.
        instance.set((array[offset] & 0xFF) * 100 + (array[offset + 1] & 0xFF), (array[offset + 2] & 0xFF) - 1, array[offset + 3] & 0xFF, array[offset + 4] & 0xFF, array[offset + 5] & 0xFF, array[offset + 6] & 0xFF);
        return instance;
    }
    
    public static String trimTrailingSpaces(final String s) {
        int count = 0;
        // Counts only ' ' characters from the end, so tabs survive and a string of all spaces
        // becomes empty.
        for (int i = s.length() - 1; i >= 0 && s.charAt(i) == ' '; i--) {
            count++;
        }
        return s.substring(0, s.length() - count);
    }
    
    // The last byte holds the byte-wise sum of all preceding bytes.
    public static boolean isChecksumValid(final byte[] array) {
        // The sum wraps modulo 256, as does the checksum sendCommand writes: {1, 2, 3} sums 1+2 =
        // 3 and is valid. An empty array has no checksum byte and throws
        // ArrayIndexOutOfBoundsException.
        byte sum = 0;
        for (int i = 0; i < array.length - 1; ++i) {
            sum += array[i];
        }
        return sum == array[array.length - 1];
    }
    
    @Override
    public final String getDeviceName() {
        return this.name;
    }
    
    @Override
    public final String getDeviceAddress() {
        // Returns the version string read from the tag, not an address.
        return this.version;
    }
    
    @Override
    public final int describeContents() {
        return 0;
    }
    
    /**
     * Sends the same 15-byte command, carrying the current local time, three times and joins the
     * first 192 bytes of each reply into a 576-byte image before parsing. The image is accepted
     * only with 127 at byte 560 and a valid checksum in its last byte.
     */
    public final void readBinaryRecords() throws NfcTagException {
        final byte[] array = new byte[15];
        int n = 0;
        array[0] = 0;
        array[4] = 23;
        array[5] = 112;
        array[6] = 0;
        array[7] = -86;
        final Calendar instance = Calendar.getInstance();
        // Bytes 8 to 14 hold century, two-digit year, month counted from 1, day, hour, minute and
        // second, the same layout readBinaryDate parses.
        array[8] = (byte)(instance.get(Calendar.YEAR) / 100);
        array[9] = (byte)(instance.get(Calendar.YEAR) % 100);
        array[10] = (byte)(instance.get(Calendar.MONTH) + 1);
        array[11] = (byte)instance.get(Calendar.DATE);
        array[12] = (byte)instance.get(Calendar.HOUR_OF_DAY);
        array[13] = (byte)instance.get(Calendar.MINUTE);
        array[14] = (byte)instance.get(Calendar.SECOND);
        // The command is transformed before sendCommand, so the checksum sendCommand appends is
        // computed over the transformed bytes.
        ByteArrayUtil.transform(array);
        final byte[] data = new byte[576];
        for (int i = 0; i < 3; ++i) {
            this.sendCommand(array);
            final byte[] response = this.getBlocksOfNfcTag();
            ByteArrayUtil.transform(response);
            // A reply starting with -128 (0x80) fails the whole read, and no partial image is
            // parsed.
            if (response[0] == -128) {
                throw new NfcTagInvalidDataException();
            }
            // Reply i fills bytes i*192 to i*192+191, so three rounds cover exactly the 576 bytes.
            System.arraycopy(response, 0, data, i * 192, 192);
        }
        if (data[560] == 127) {
            if (isChecksumValid(data)) {
                this.name = trimTrailingSpaces(readAscii(data, 0));
                this.version = trimTrailingSpaces(readAscii(data, 16));
                // These are the same bytes the loop below reads as the first record's date, at
                // base 32 plus 1.
                this.date = (Calendar)readBinaryDate(data, 33).clone();
                this.records = new PedometerMtn200Data[15];
                while (n < this.records.length) {
                    // Records are 32 bytes each from byte 32, so the 15th starts at 480 and its
                    // last field ends at byte 506.
                    final int base = 32 + n * 32;
                    final Calendar binaryDate = readBinaryDate(data, base + 1);
                    // Values are big-endian: steps bytes 0x00 0x27 0x10 give 0x2710 = 10000.
                    final int steps = (data[base + 8] & 0xFF) << 16 | (data[base + 9] & 0xFF) << 8 | (data[base + 10] & 0xFF);
                    final int aerobicSteps = (data[base + 11] & 0xFF) << 16 | (data[base + 12] & 0xFF) << 8 | (data[base + 13] & 0xFF);
                    // Distance is 16-bit while calories and the value at base+19 are 24-bit, each
                    // scaled by 100; bytes base+16 to base+18 are not read.
                    final int distance = ((data[base + 14] & 0xFF) << 8 | (data[base + 15] & 0xFF)) * 100;
                    final int valueAt19 = ((data[base + 19] & 0xFF) << 16 | (data[base + 20] & 0xFF) << 8 | (data[base + 21] & 0xFF)) * 100;
                    final int calories = ((data[base + 22] & 0xFF) << 16 | (data[base + 23] & 0xFF) << 8 | (data[base + 24] & 0xFF)) * 100;
                    // The value at base+19 becomes extra1, and the 16-bit value at base+25 becomes
                    // extra2.
                    this.records[n] = new PedometerMtn200Data(binaryDate, steps, aerobicSteps, calories, distance, valueAt19, (data[base + 25] & 0xFF) << 8 | (data[base + 26] & 0xFF));
                    ++n;
                }
                return;
            }
            throw new NfcTagInvalidDataException();
        }
        else {
            throw new NfcTagInvalidDataException();
        }
    }
    
    /**
     * This method and throwUnsupportedWrite always throw IllegalArgumentException without touching
     * the tag.
     */
    public final void throwUnsupportedErase() throws NfcTagException, IllegalArgumentException {
        throw new IllegalArgumentException();
    }
    
    public final void throwUnsupportedWrite() throws NfcTagException, IllegalArgumentException {
        throw new IllegalArgumentException();
    }
    
    /**
     * Sends one 15-byte command with the current local time in BCD and parses the whole reply at
     * once; the reply needs 0 at byte 15 and a valid checksum in its last byte.
     */
    public final void readBcdRecords() throws NfcTagException {
        final byte[] array = new byte[15];
        int n = 0;
        array[0] = -96;
        array[3] = 1;
        array[4] = 48;
        array[5] = 0;
        array[6] = 96;
        array[7] = 0;
        array[8] = 112;
        array[9] = 1;
        final Calendar instance = Calendar.getInstance();
        // Bytes 10 to 14 carry minute, hour, day, month counted from 1 and two-digit year in BCD,
        // the layout readBcdDate reads back.
        array[10] = toBcd(instance.get(Calendar.MINUTE));
        array[11] = toBcd(instance.get(Calendar.HOUR_OF_DAY));
        array[12] = toBcd(instance.get(Calendar.DATE));
        array[13] = toBcd(instance.get(Calendar.MONTH) + 1);
        array[14] = toBcd(instance.get(Calendar.YEAR) % 100);
        // Unlike readBinaryRecords, the command is not transformed before sending; only the reply
        // is.
        this.sendCommand(array);
        final byte[] response = this.getBlocksOfNfcTag();
        ByteArrayUtil.transform(response);
        if (response[15] != 0) {
            throw new NfcTagInvalidDataException();
        }
        if (!isChecksumValid(response)) {
            throw new NfcTagInvalidDataException();
        }
        this.name = ByteArrayUtil.transform(new byte[]{});
        final int lowDigits = fromBcd(response[5]);
        // Byte 6 holds the high two digits and byte 5 the low two: 0x12 and 0x34 give
        // (12*100+34)*100 = 123400.
        this.valueAt5 = (fromBcd(response[6]) * 100 + lowDigits) * 100;
        final int lowDigits2 = fromBcd(response[7]);
        // Same four-digit BCD layout from bytes 8 and 7, scaled by 10 instead of 100.
        this.valueAt7 = (fromBcd(response[8]) * 100 + lowDigits2) * 10;
        // The header date occupies bytes 9 to 13, just before the first record at byte 16.
        final Calendar calendar = readBcdDate(response, 9);
        this.date = (Calendar)calendar.clone();
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DATE);
        // Records carry no date of their own, so the day is cut to midnight and each record gets a
        // copy, stepping back one day per record.
        calendar.clear();
        calendar.set(year, month, day);
        this.records = new PedometerMtn200Data[15];
        for (; n < this.records.length; ++n) {
            // Records are 11 bytes from byte 16, so the 15th spans bytes 170 to 180; each number
            // is BCD with its lowest two digits first.
            final int base = n * 11 + 16;
            // Bytes 0x56, 0x34, 0x12 give 12*10000+34*100+56 = 123456 steps.
            final int steps = fromBcd(response[base + 2]) * 10000 + fromBcd(response[base + 1]) * 100 + fromBcd(response[base]);
            final int aerobicSteps = fromBcd(response[base + 5]) * 10000 + fromBcd(response[base + 4]) * 100 + fromBcd(response[base + 3]);
            // Calories use three BCD bytes and distance two, both scaled by 100; the extras are
            // passed as -1.
            final int calories = (fromBcd(response[base + 8]) * 10000 + fromBcd(response[base + 7]) * 100 + fromBcd(response[base + 6])) * 100;
            final int distance = (fromBcd(response[base + 10]) * 100 + fromBcd(response[base + 9])) * 100;
            // Cloned because calendar is moved back a day right after.
            final Calendar recordDate = (Calendar)calendar.clone();
            this.records[n] = new PedometerMtn200Data(recordDate, steps, aerobicSteps, calories, distance, -1, -1);
            calendar.add(Calendar.DATE, -1);
        }
    }
    
    public final byte[] getBlocksOfNfcTag() throws NfcTagException {
        return this.readBlocks(12);
    }
    
    // Pads the command to a multiple of 16 bytes and puts a checksum in the last byte.
    public final void sendCommand(final byte[] command) throws NfcTagException {
        // Rounds up to the next multiple of 16 with at least one spare byte: 15 bytes give 16 and
        // 16 bytes give 32, leaving the last byte free for the checksum.
        final int size = (command.length + 16) / 16 * 16;
        final byte[] padded = new byte[size];
        System.arraycopy(command, 0, padded, 0, command.length);
        byte sum = 0;
        // Sums bytes 0 to size-2 in a wrapping byte; for the 15-byte commands used here that means
        // bytes 0 to 14, written to byte 15 under the same scheme isChecksumValid applies to
        // replies.
        for (int i = 0; i < size - 1; ++i) {
            sum += command[i] & 0xFF;
        }
        padded[size - 1] = sum;
        this.writeBlocks(padded);
    }
    
    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        // Order is base fields, records, name, version, a 1 or 0 flag with six date parts when
        // present, then valueAt5, valueAt7 and the four reserved values; the Parcel constructor
        // reads in exactly this order.
        super.writeToParcel(parcel, flags);
        parcel.writeTypedArray(this.records, flags);
        parcel.writeString(this.name);
        parcel.writeString(this.version);
        // The date is flattened to year through second, so milliseconds and time zone are not
        // carried and it is rebuilt in the default zone.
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
        parcel.writeInt(this.valueAt5);
        parcel.writeInt(this.valueAt7);
        parcel.writeInt(this.reserved1);
        parcel.writeInt(this.reserved2);
        parcel.writeInt(this.reserved3);
        parcel.writeInt(this.reserved4);
    }
    
    public PedometerMtn200(final Parcel parcel) {
        super(parcel);
        this.name = null;
        this.version = null;
        this.date = null;
        this.valueAt5 = -1;
        this.valueAt7 = -1;
        this.reserved1 = -1;
        this.reserved2 = -1;
        this.reserved3 = -1;
        this.reserved4 = -1;
        // Reads in writeToParcel's order, overwriting the -1 and null defaults set just above; a
        // zero flag means no date was stored.
        this.records = parcel.createTypedArray(PedometerMtn200Data.CREATOR);
        this.name = parcel.readString();
        this.version = parcel.readString();
        if (parcel.readInt() != 0) {
            final int year = parcel.readInt();
            final int month = parcel.readInt();
            final int day = parcel.readInt();
            final int hour = parcel.readInt();
            final int minute = parcel.readInt();
            final int second = parcel.readInt();
            (this.date = Calendar.getInstance()).clear();
            // clear() ran first, so no milliseconds from the current time remain in the rebuilt
            // date.
            this.date.set(year, month, day, hour, minute, second);
        }
        else {
            this.date = null;
        }
        this.valueAt5 = parcel.readInt();
        this.valueAt7 = parcel.readInt();
        this.reserved1 = parcel.readInt();
        this.reserved2 = parcel.readInt();
        this.reserved3 = parcel.readInt();
        this.reserved4 = parcel.readInt();
    }
}
