/*
 * Talks to a pedometer over NFC through NfcDynamicTag using four fetch modes: fetchData,
 * fetchHistory, fetchRecords and fetchSummary. Each mode builds a 15-byte command, sends it
 * through sendCommand, which pads it and adds a checksum, and reads chunks with readBlock. Each
 * mode then checks a marker or status byte together with the verifyChecksum rule before it fills
 * the shared public fields. fetchData and fetchHistory decode big-endian binary records through
 * parseRecord, while fetchRecords and fetchSummary decode their records inline from BCD.
 * writeToParcel and the Parcel constructor carry every field in one fixed order.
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

public class PedometerMi700 extends NfcDynamicTag implements Pedometer, DeviceInfo {
    public static final byte[] COMMAND_SYNC = {0, (byte) 16, (byte) 1, (byte) 0, (byte) 1, (byte) 3};
    public static final Parcelable.Creator<PedometerMi700> CREATOR = new Parcelable.Creator<PedometerMi700>() {
        @Override
        public PedometerMi700 createFromParcel(Parcel parcel) {
            return new PedometerMi700(parcel);
        }

        @Override
        public PedometerMi700[] newArray(int size) {
            return new PedometerMi700[size];
        }
    };
    public Calendar date;
    public String modelName = "";
    public PedometerMi700Data[] records;
    public byte[] serialNumber;
    public byte[] profileData;
    public int totalDistance = -1;
    public int totalSteps = -1;
    /**
     * The profile values stay at -1 until a fetch fills them. fetchRecords sets all four, and
     * fetchSummary sets only gender and weight.
     */
    public int userAge = -1;
    public int userGender = -1;
    public int userHeight = -1;
    public int userWeight = -1;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String getDeviceAddress() {
        // An empty modelName, the value before any fetch that reads a model, is reported as null.
        return this.modelName.equals("") ? null : this.modelName;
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
     * Expects a value from 0 to 99, for example 42 gives 4*16+2=66, which is 0x42. Larger values
     * spill past the tens nibble.
     */
    public static byte toBcd(int value) {
        return (byte) (((value / 10) * 16) + (value % 10));
    }

    public static int decodeBcd(byte b) {
        return (((b & 240) / 16) * 10) + (b & 15);
    }

    /** Reads printable ASCII characters up to the first non-printable byte or maxLength. */
    public static String readAscii(byte[] data, int offset, int maxLength) {
        // Byte 127 is still accepted. If no stop byte appears, maxLength bytes are read, so
        // offset+maxLength must fit in data. The String is built with the platform default
        // charset.
        int length = 0;
        while (length < maxLength) {
            int value = data[offset + length] & 255;
            if (value < 32 || value > 127) {
                break;
            }
            length++;
        }
        return new String(data, offset, length);
    }

    public PedometerMi700(NfcDynamicTag nfcDynamicTag) {
        super(nfcDynamicTag);
    }

    /**
     * Sends the same command for each of three exchanges and gathers three 192-byte chunks into a
     * 576-byte buffer. After that it requires the marker at index 560 and a valid checksum over
     * the whole buffer.
     */
    public final void fetchData() throws NfcTagException {
        byte[] command = new byte[15];
        command[0] = (byte) 0;
        command[2] = (byte) -1;
        command[3] = (byte) -1;
        command[4] = (byte) 23;
        command[5] = (byte) 112;
        command[6] = (byte) 0;
        command[7] = (byte) -86;
        // Bytes 8 to 12 receive the current minute, hour, day, month and two-digit year in BCD.
        writeTimestamp(command, 8);
        byte[] data = new byte[576];
        for (int i = 0; i < 3; i++) {
            sendCommand(command);
            byte[] block = readBlock();
            ByteArrayUtil.toHexString(block);
            // A first byte of 0x80 in any chunk aborts the whole fetch before the fields change.
            if (block[0] == (byte) -128) {
                throw new NfcTagInvalidDataException();
            }
            System.arraycopy(block, 0, data, i * 192, 192);
        }
        if (data[560] != Byte.MAX_VALUE) {
            throw new NfcTagInvalidDataException();
        } else if (verifyChecksum(data)) {
            // The first 10 ASCII characters are parsed as hex into 5 bytes. hexToBytes returns
            // null for odd lengths or bad digits, and getDeviceName then returns null as well.
            this.serialNumber = hexToBytes(readAscii(data, 0, 10));
            ByteArrayUtil.toHexString(this.serialNumber);
            this.modelName = readAscii(data, 16, 16);
            // Record 0 starts at offset 32 and parseRecord reads its timestamp from offset+1, so
            // record 0 and this date come from the same bytes 33 to 39.
            this.date = (Calendar) readTimestamp(data, 33).clone();
            this.records = new PedometerMi700Data[15];
            for (int i = 0; i < this.records.length; i++) {
                this.records[i] = parseRecord(data, (i * 32) + 32);
            }
        } else {
            throw new NfcTagInvalidDataException();
        }
    }

    /**
     * Accepts 1 to 8 days and reads 24 records per day, one 32-byte record per slot.
     */
    public final void fetchHistory(int days) throws NfcTagException, IllegalArgumentException {
        if (days < 1 || days > 8) {
            throw new IllegalArgumentException();
        }
        byte[] command = new byte[15];
        command[0] = (byte) 4;
        // Byte 2 carries days-1, so 1 day is sent as 0 and 8 days as 7.
        command[2] = (byte) (days - 1);
        command[3] = (byte) -1;
        command[4] = (byte) 23;
        command[5] = (byte) 112;
        command[6] = (byte) 0;
        command[7] = (byte) -86;
        writeTimestamp(command, 8);
        int recordCount = days * 24;
        // Each chunk holds six 32-byte slots and one slot goes to the header, so this is
        // ceil((recordCount+1)/6). For example 1 day gives 24 records, (25+5)/6=5 chunks and 960
        // bytes, while 8 days give 192 records and 33 chunks.
        int blockCount = ((recordCount + 1) + 5) / 6;
        byte[] data = new byte[blockCount * 192];
        for (int i = 0; i < blockCount; i++) {
            sendCommand(command);
            byte[] block = readBlock();
            ByteArrayUtil.toHexString(block);
            if (block[0] == (byte) -128) {
                throw new NfcTagInvalidDataException();
            }
            System.arraycopy(block, 0, data, i * 192, 192);
        }
        // The marker sits at offset 176 of the last chunk, which is index 560 in the three-chunk
        // fetchData case.
        if (data[((blockCount - 1) * 192) + 176] != Byte.MAX_VALUE) {
            throw new NfcTagInvalidDataException();
        } else if (verifyChecksum(data)) {
            this.serialNumber = hexToBytes(readAscii(data, 0, 10));
            ByteArrayUtil.toHexString(this.serialNumber);
            this.modelName = readAscii(data, 16, 16);
            this.date = (Calendar) readTimestamp(data, 33).clone();
            this.records = new PedometerMi700Data[recordCount];
            for (int i = 0; i < this.records.length; i++) {
                this.records[i] = parseRecord(data, (i * 32) + 32);
            }
        } else {
            throw new NfcTagInvalidDataException();
        }
    }

    public final void fetchRecords(int recordCount) throws NfcTagException, IllegalArgumentException {
        // Accepts 10 to 91 records, which are 16-byte BCD slots rather than the 32-byte binary
        // ones.
        if (recordCount < 10 || recordCount > 91) {
            throw new IllegalArgumentException();
        }
        byte[] command = new byte[15];
        command[0] = (byte) -80;
        // The record count minus 1 is sent in BCD, for example 91 becomes 0x90.
        command[1] = toBcd(recordCount - 1);
        command[2] = (byte) 0;
        ByteArrayUtil.toHexString(command);
        // Twelve 16-byte slots fit in a chunk and the header uses two, so this is
        // ceil((recordCount+3)/12). For example 10 records need 2 chunks and 91 records need 8
        // chunks, which is 1536 bytes.
        int blockCount = (((recordCount + 2) + 1) + 11) / 12;
        byte[] data = new byte[(blockCount * 192)];
        for (int i = 0; i < blockCount; i++) {
            sendCommand(command);
            byte[] block = readBlock();
            ByteArrayUtil.toHexString(block);
            // Only a chunk whose bytes 0 and 2 are both 0xFF counts as an error, and this mode
            // makes no marker check.
            if (block[0] == (byte) -1 && block[2] == (byte) -1) {
                throw new NfcTagInvalidDataException();
            }
            System.arraycopy(block, 0, data, i * 192, 192);
        }
        if (verifyChecksum(data)) {
            // The serial is bytes 0 to 4 reversed, and bytes 5 to 15 are kept raw as profileData.
            this.serialNumber = new byte[]{data[4], data[3], data[2], data[1], data[0]};
            ByteArrayUtil.toHexString(this.serialNumber);
            this.profileData = new byte[11];
            System.arraycopy(data, 5, this.profileData, 0, this.profileData.length);
            ByteArrayUtil.toHexString(this.profileData);
            this.userAge = data[16] & 255;
            // Height is two BCD bytes with the high pair at 18, for example 0x65 at 17 and 0x01 at
            // 18 give 165.
            this.userHeight = (decodeBcd(data[18]) * 100) + decodeBcd(data[17]);
            int value = decodeBcd(data[19]) + (decodeBcd(data[20]) * 100);
            // Here each total is scaled by 100 for steps, where PedometerJp700 uses 1000, and by
            // 10 for distance.
            this.totalSteps = (100 * value) & -1;
            value = decodeBcd(data[21]) + (decodeBcd(data[22]) * 100);
            this.totalDistance = (10 * value) & -1;
            this.userGender = data[29] & 255;
            // Weight is an unsigned 16-bit value with the low byte first, for example 0x2C and
            // 0x01 give 300.
            this.userWeight = ((data[30] & 255) | ((data[31] & 255) << 8)) & -1;
            Calendar baseDate = readDate(data, 23);
            this.date = (Calendar) baseDate.clone();
            // This first pass counts the slots that do not start with 0xFF, so the array is sized
            // exactly before the second pass fills it.
            int count = 0;
            for (int i = 0; i < recordCount; i++) {
                if (data[(i * 16) + 32] != (byte) -1) {
                    count++;
                }
            }
            this.records = new PedometerMi700Data[count];
            // Every slot is walked, and those not starting with 0xFF fill records in order.
            int n = 0;
            for (int i = 0; i < recordCount; i++) {
                int offset = (i * 16) + 32;
                if (data[offset + 0] != (byte) -1) {
                    // The first two slot bytes give a BCD day offset, low pair first, for example
                    // 0x03 and 0x00 go back 3 days. The clone keeps the hour and minute from
                    // readDate.
                    int daysAgo = (decodeBcd(data[offset + 1]) * 100) + decodeBcd(data[offset + 0]);
                    Calendar calendar = (Calendar) baseDate.clone();
                    calendar.add(Calendar.DATE, -daysAgo);
                    // Argument order is bytes 2-4, then 5-7, then 11-13 scaled by 100, then 14-15
                    // scaled by 100, then -1, then 8-10 scaled by 100, then -1; bytes 8-10 come
                    // after 11-15 in this order.
                    this.records[n++] = new PedometerMi700Data(calendar,
                            (decodeBcd(data[offset + 4]) * 10000) + (decodeBcd(data[offset + 3]) * 100) + decodeBcd(data[offset + 2]),
                            (decodeBcd(data[offset + 7]) * 10000) + (decodeBcd(data[offset + 6]) * 100) + decodeBcd(data[offset + 5]),
                            ((decodeBcd(data[offset + 13]) * 10000) + (decodeBcd(data[offset + 12]) * 100) + decodeBcd(data[offset + 11])) * 100,
                            ((decodeBcd(data[offset + 15]) * 100) + decodeBcd(data[offset + 14])) * 100,
                            -1,
                            ((decodeBcd(data[offset + 10]) * 10000) + (decodeBcd(data[offset + 9]) * 100) + decodeBcd(data[offset + 8])) * 100,
                            -1);
                }
            }
            return;
        }
        throw new NfcTagInvalidDataException();
    }

    /**
     * Uses a single exchange, which must return a zero status at byte 15 and pass verifyChecksum
     * over the whole chunk. The fields are read up to index 183.
     */
    public final void fetchSummary() throws NfcTagException {
        byte[] command = new byte[15];
        command[0] = (byte) -96;
        command[3] = (byte) 1;
        command[4] = (byte) 48;
        command[6] = (byte) 96;
        command[8] = (byte) 112;
        command[9] = (byte) 1;
        // Bytes 10 to 14 receive the current time in BCD, in the same layout as fetchData.
        writeTimestamp(command, 10);
        sendCommand(command);
        byte[] response = readBlock();
        if (response[15] != (byte) 0) {
            throw new NfcTagInvalidDataException();
        } else if (verifyChecksum(response)) {
            this.serialNumber = new byte[]{response[4], response[3], response[2], response[1], response[0]};
            int value = decodeBcd(response[5]) + (decodeBcd(response[6]) * 100);
            this.totalSteps = (100 * value) & -1;
            value = decodeBcd(response[7]) + (decodeBcd(response[8]) * 100);
            this.totalDistance = (10 * value) & -1;
            // Gender and weight sit after the 15 records, which end at index 16+14*11+10=180.
            this.userGender = response[181] & 255;
            this.userWeight = ((response[182] & 255) | ((response[183] & 255) << 8)) & -1;
            // Unlike PedometerJp700, the hour and minute from readDate are kept, so each record
            // date carries the device time of day as the loop steps back one day per entry.
            Calendar day = readDate(response, 9);
            this.date = (Calendar) day.clone();
            this.records = new PedometerMi700Data[15];
            for (int i = 0; i < this.records.length; i++) {
                int offset = (i * 11) + 16;
                Calendar calendar = (Calendar) day.clone();
                this.records[i] = new PedometerMi700Data(calendar,
                        (decodeBcd(response[offset + 2]) * 10000) + (decodeBcd(response[offset + 1]) * 100) + decodeBcd(response[offset + 0]),
                        (decodeBcd(response[offset + 5]) * 10000) + (decodeBcd(response[offset + 4]) * 100) + decodeBcd(response[offset + 3]),
                        ((decodeBcd(response[offset + 8]) * 10000) + (decodeBcd(response[offset + 7]) * 100) + decodeBcd(response[offset + 6])) * 100,
                        ((decodeBcd(response[offset + 10]) * 100) + decodeBcd(response[offset + 9])) * 100,
                        -1, -1, -1);
                day.add(Calendar.DATE, -1);
            }
        } else {
            throw new NfcTagInvalidDataException();
        }
    }

    public final byte[] readBlock() throws NfcTagException {
        return readBlocks(12);
    }

    /** Pads the command to whole 16-byte blocks, appends a checksum byte and writes it. */
    public final void sendCommand(byte[] command) throws NfcTagException {
        // Rounds command.length+1 up to a multiple of 16, so a spare last byte always remains for
        // the checksum. A 15-byte command becomes 16 bytes and a 16-byte command becomes 32.
        byte[] block = new byte[((((command.length + 15) + 1) / 16) * 16)];
        System.arraycopy(command, 0, block, 0, command.length);
        int sum = 0;
        // The checksum is the low 8 bits of the unsigned sum of every byte except the last, so any
        // zero padding adds nothing to it.
        for (int i = 0; i < block.length - 1; i++) {
            sum += block[i] & 255;
        }
        block[block.length - 1] = (byte) (sum & 255);
        writeBlocks(block);
    }

    public static Calendar readDate(byte[] data, int offset) {
        Calendar instance = Calendar.getInstance();
        instance.clear();
        // Five BCD bytes hold the minute, hour, day, month and year after 2000, which is the same
        // layout writeTimestamp produces.
        instance.set(decodeBcd(data[offset + 4]) + 2000, decodeBcd(data[offset + 3]) - 1, decodeBcd(data[offset + 2]), decodeBcd(data[offset + 1]), decodeBcd(data[offset + 0]));
        return instance;
    }

    public static Calendar readTimestamp(byte[] data, int offset) {
        Calendar instance = Calendar.getInstance();
        instance.clear();
        // Unlike readDate, these seven bytes are plain binary. The year is the first byte times
        // 100 plus the second, followed by the one-based month, day, hour, minute and second.
        instance.set((((data[offset + 0] & 255) * 100) & -1) + (data[offset + 1] & 255), (data[offset + 2] & 255) - 1, data[offset + 3] & 255, data[offset + 4] & 255, data[offset + 5] & 255, data[offset + 6] & 255);
        return instance;
    }

    public static void writeTimestamp(byte[] data, int offset) {
        Calendar instance = Calendar.getInstance();
        // Values go in the order minute, hour, day, month and two-digit year, which matches what
        // readDate decodes.
        data[offset + 0] = toBcd(instance.get(Calendar.MINUTE));
        data[offset + 1] = toBcd(instance.get(Calendar.HOUR_OF_DAY));
        data[offset + 2] = toBcd(instance.get(Calendar.DATE));
        data[offset + 3] = toBcd(instance.get(Calendar.MONTH) + 1);
        data[offset + 4] = toBcd(instance.get(Calendar.YEAR) % 100);
    }

    /** The last byte must equal the byte-wise sum of all preceding bytes. */
    public static boolean verifyChecksum(byte[] data) {
        // Byte addition wraps modulo 256, which matches the masked sum in sendCommand; for example
        // 0xF0 plus 0x20 leaves 0x10. An empty array throws ArrayIndexOutOfBoundsException.
        byte b = (byte) 0;
        for (int i = 0; i < data.length - 1; i++) {
            b = (byte) (b + data[i]);
        }
        return b == data[data.length - 1];
    }

    public static PedometerMi700Data parseRecord(byte[] data, int offset) {
        // A record spans 27 bytes from offset, with the timestamp at offset+1 to offset+7 and
        // big-endian counters after it. For example 0x00, 0x27, 0x10 read as 10000.
        Calendar readTimestamp = readTimestamp(data, offset + 1);
        // Argument order is bytes 8-10, then 11-13, then 22-24 scaled by 100, then 14-15 scaled by
        // 100, then 16-18, then 19-21 scaled by 100, then 25-26.
        return new PedometerMi700Data(readTimestamp,
                ((data[offset + 8] & 255) << 16) | ((data[offset + 9] & 255) << 8) | (data[offset + 10] & 255),
                ((data[offset + 11] & 255) << 16) | ((data[offset + 12] & 255) << 8) | (data[offset + 13] & 255),
                (((data[offset + 22] & 255) << 16) | ((data[offset + 23] & 255) << 8) | (data[offset + 24] & 255)) * 100,
                (((data[offset + 14] & 255) << 8) | (data[offset + 15] & 255)) * 100,
                ((data[offset + 16] & 255) << 16) | ((data[offset + 17] & 255) << 8) | (data[offset + 18] & 255),
                (((data[offset + 19] & 255) << 16) | ((data[offset + 20] & 255) << 8) | (data[offset + 21] & 255)) * 100,
                ((data[offset + 25] & 255) << 8) | (data[offset + 26] & 255));
    }

    public static byte[] hexToBytes(String hex) {
        // Returns null rather than throwing for an odd length or any pair that Integer.parseInt
        // rejects in base 16.
        if (hex.length() % 2 != 0) {
            return null;
        }
        try {
            int length = hex.length() / 2;
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; i++) {
                int start = i * 2;
                bytes[i] = (byte) Integer.parseInt(hex.substring(start, start + 2), 16);
            }
            return bytes;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The write order here must stay identical to the reads in the Parcel constructor,
        // including the position of profileData just before the date flag.
        super.writeToParcel(parcel, flags);
        parcel.writeTypedArray(this.records, flags);
        parcel.writeByteArray(this.serialNumber);
        parcel.writeString(this.modelName);
        parcel.writeInt(this.totalSteps);
        parcel.writeInt(this.totalDistance);
        parcel.writeInt(this.userAge);
        parcel.writeInt(this.userHeight);
        parcel.writeInt(this.userGender);
        parcel.writeInt(this.userWeight);
        parcel.writeByteArray(this.profileData);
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
     * Reads the fields in the same order writeToParcel writes them; the date is rebuilt only when
     * the flag is nonzero, with milliseconds left at zero.
     */
    public PedometerMi700(Parcel parcel) {
        super(parcel);
        this.records = parcel.createTypedArray(PedometerMi700Data.CREATOR);
        this.serialNumber = parcel.createByteArray();
        this.modelName = parcel.readString();
        this.totalSteps = parcel.readInt();
        this.totalDistance = parcel.readInt();
        this.userAge = parcel.readInt();
        this.userHeight = parcel.readInt();
        this.userGender = parcel.readInt();
        this.userWeight = parcel.readInt();
        this.profileData = parcel.createByteArray();
        if (parcel.readInt() != 0) {
            int year = parcel.readInt();
            int month = parcel.readInt();
            int dayOfMonth = parcel.readInt();
            int hour = parcel.readInt();
            int minute = parcel.readInt();
            int second = parcel.readInt();
            this.date = Calendar.getInstance();
            this.date.clear();
            this.date.set(year, month, dayOfMonth, hour, minute, second);
            return;
        }
        this.date = null;
    }
}
