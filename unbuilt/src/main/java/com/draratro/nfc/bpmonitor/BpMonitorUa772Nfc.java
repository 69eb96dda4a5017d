/*
 * Reads a monitor's stored measurements over an NFC dynamic tag by writing one 16-byte command
 * block and reading the reply in packets of 12 blocks. readMeasurements fills deviceName, userName
 * and records, and the getters and writeToParcel only pass these on. The start command is repeated
 * for up to 9 packets until an end marker appears. A one-byte sum over all bytes read is then
 * checked, an end command is sent, and the names and records are parsed.
 */
package com.draratro.nfc.bpmonitor;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.nfc.DeviceInfo;
import com.draratro.nfc.NfcDynamicTag;
import com.draratro.nfc.err.NfcTagException;
import com.draratro.nfc.err.NfcTagInvalidDataException;

import java.util.Calendar;

import util.ByteArrayUtil;

/**
 * <p>
 *     A class that represents a blood pressure monitor read through an NFC dynamic tag.
 * </p>
 */
public class BpMonitorUa772Nfc extends NfcDynamicTag implements BloodPressureMonitor, DeviceInfo {

    public static final byte[] commandHeader = { 0x00, 0x13, 0x20, 0x00, 0x01 };
    public String deviceName;
    public String userName;
    public BpMonitorUa772NfcData[] records;

    /**
     * <p>
     *     Constructs a blood pressure monitor that specified generic NFC tag.
     * </p>
     *
     * @param origin A generic NFC tag
     */
    public BpMonitorUa772Nfc(NfcDynamicTag origin) {
        super(origin);
    }

    /**
     * Takes bytes in the range 0x20 to 0x7f from offset and stops at the first other byte or after
     * 16, so 'A', 'B', 0x00 gives "AB"; the String is built with the default charset.
     */
    public static String readAsciiString(byte[] dataBlock, int offset) {
        int length;
        for (length = 0; length < 16; length++) {
            int c = dataBlock[offset + length] & 0xff;

            if (c >= 0x20 && c <= 0x7f) {
                continue;
            }

            break;
        }

        return new String(dataBlock, offset, length);
    }

    /**
     * Removes only trailing ' ' characters: "NAME  " becomes "NAME", and a string of spaces
     * becomes empty.
     */
    public static String trimTrailingSpaces(String source) {
        int numberOfSpaces = 0;
        for (int i = source.length() - 1; i >= 0; --i) {
            if (source.charAt(i) != ' ') {
                break;
            }
            ++numberOfSpaces;
        }
        return source.substring(0, source.length() - numberOfSpaces);
    }

    @Override
    public final String getDeviceName() {
        return deviceName;
    }

    /**
     * Returns userName, which readMeasurements sets from bytes 16 to 31.
     */
    @Override
    public final String getDeviceAddress() {
        return userName;
    }

    /**
     * <p>
     *     Communicate with tag, and read all saved measurements in blood pressure monitor.
     * <p/>
     *
     * @throws NfcTagException if there is an error with the tag.
     */
    public final void readMeasurements() throws NfcTagException {
        final int maxPacketNumber = 9;
        final int blockSize = 16;
        final int blocksPerPacket = 12;

        final byte[] sendData = new byte[16];

        // Start packet reading command
        sendData[0] = (byte) 0x00;
        // Byte 1 stays 0, and byte 15 is held for the checksum that each send fills in.
        sendData[2] = (byte) 0x07;
        sendData[3] = (byte) 0x07;
        sendData[4] = (byte) 0x20;
        sendData[5] = (byte) 0x00;
        sendData[6] = (byte) 0x03;
        sendData[7] = (byte) 0x03;

        Calendar calendar = Calendar.getInstance();

        // Bytes 8 to 14 carry the local clock as year / 100, year % 100, month shifted to 1 to 12,
        // day, hour, minute and second.
        int index = 8;
        // Century
        sendData[index++] = (byte) (calendar.get(Calendar.YEAR) / 100);
        // Year
        sendData[index++] = (byte) (calendar.get(Calendar.YEAR) % 100);
        // Month (zero-origin)
        sendData[index++] = (byte) (1 + calendar.get(Calendar.MONTH));
        // Date
        sendData[index++] = (byte) calendar.get(Calendar.DATE);
        // Hour of day
        sendData[index++] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        // Minute
        sendData[index++] = (byte) calendar.get(Calendar.MINUTE);
        // Second
        sendData[index++] = (byte) calendar.get(Calendar.SECOND);

        final byte[] recvData = new byte[maxPacketNumber * blocksPerPacket * blockSize];
        int packetIndex = 0;

        // The same command block is written before each 12-block read, and each 192-byte packet
        // lands at offset 192 × packetIndex, so 9 packets fill the 1728-byte buffer.
        for (; packetIndex < maxPacketNumber; packetIndex++) {
            byte sendChecksum = 0;
            // Byte 15 is the sum of bytes 0 to 14, kept to 8 bits by byte overflow.
            for (int i = 0; i < sendData.length - 1; i++) {
                sendChecksum += (byte) (sendData[i] & 0xff);
            }
            sendData[sendData.length - 1] = sendChecksum;
            writeBlocks(sendData);
            final byte[] recvBlocks = readBlocks(blocksPerPacket);
            ByteArrayUtil.toHexString(recvBlocks);

            System.arraycopy(recvBlocks, 0, recvData, blockSize * blocksPerPacket * packetIndex,
                    blockSize * blocksPerPacket);

            // A first byte of 0x80 is refused as invalid data; 0x7f at byte 176, the first byte of
            // block 11, ends the transfer with packetIndex on the last packet read.
            if (recvBlocks[0] == (byte) 0x80) {
                throw new NfcTagInvalidDataException();
            } else if (recvBlocks[176] == 0x7f) {
                // end of data
                break;
            }
        }

        // Reaching 9 means no packet carried the end marker.
        if (packetIndex == maxPacketNumber) {
            throw new NfcTagInvalidDataException();
        }

        // Example: a marker in the third packet leaves packetIndex at 2, so 3 packets, 36 blocks
        // and 576 bytes were read, and the sum of bytes 0 to 574 must equal byte 575.
        final int numberOfSuccessfullyReadPacket = 1 + packetIndex;
        final int numberOfSuccessfullyReadBlocks = blocksPerPacket * numberOfSuccessfullyReadPacket;
        final int numberOfSuccessfullyReadBytes = blockSize * numberOfSuccessfullyReadBlocks;

        // Verify data checksum
        boolean isValidChecksum = false;
        byte recvChecksum = 0;
        for (int i = 0; i < numberOfSuccessfullyReadBytes - 1; i++) {
            recvChecksum += recvData[i];
        }
        if (recvChecksum == recvData[numberOfSuccessfullyReadBytes - 1]) {
            isValidChecksum = true;
        }

        if (!isValidChecksum) {
            throw new NfcTagInvalidDataException();
        }

        // End packet reading command
        sendData[0] = (byte) 0x7f;
        // The end command reuses the start block with byte 0 set to 0x7f, so the checksum is
        // computed again; the time bytes are unchanged.
        byte sendChecksum = 0;
        for (int i = 0; i < sendData.length - 1; i++) {
            sendChecksum += (byte) (sendData[i] & 0xff);
        }
        sendData[sendData.length - 1] = sendChecksum;
        writeBlocks(sendData);

        // Parse received binary data
        // Device name
        this.deviceName = trimTrailingSpaces(readAsciiString(recvData, 0));

        // User name
        this.userName = trimTrailingSpaces(readAsciiString(recvData, 16));

        int numberOfMeasurements = 0;
        // Records start at block 2 and are counted until the first block whose first byte is
        // nonzero; if block 2 already starts nonzero, records is empty.
        for (index = 2; index < numberOfSuccessfullyReadBlocks; index++) {
            if (recvData[index * 16] != 0) {
                break;
            }
            ++numberOfMeasurements;
        }
        records = new BpMonitorUa772NfcData[numberOfMeasurements];

        for (index = 0; index < numberOfMeasurements; index++) {
            // In a record block, bytes 1 and 2 give the century and the two-digit year, byte 3 the
            // month (turned back to 0 to 11 for Calendar), and bytes 4 to 7 the day, hour, minute
            // and second.
            final int tempIndex = 32 + index * 16;
            int recordIndex = 1 + tempIndex;

            final Calendar measuredAt = Calendar.getInstance();
            measuredAt.clear();
            final int year = 100 * (recvData[recordIndex] & 0xff) + (recvData[recordIndex + 1] & 0xff);
            measuredAt.set(
                    year, 
                    (recvData[recordIndex + 2] & 0xff) - 1, 
                    recvData[recordIndex + 3] & 0xff, 
                    recvData[recordIndex + 4] & 0xff, 
                    recvData[recordIndex + 5] & 0xff, 
                    recvData[recordIndex + 6] & 0xff);

            recordIndex = 8 + tempIndex;

            // Systolic spans bytes 8 and 9 high byte first, so 0x00, 0x7B gives 123; diastolic,
            // pulse, mean pressure and the movement code are the single bytes 10 to 13.
            final int systolic =
                    ((((int)recvData[recordIndex + 0]) & 0xff) << (1 * 8))
                    | ((((int)recvData[recordIndex + 1]) & 0xff) << (0 * 8));
            final int diastolic = ((int)recvData[recordIndex + 2]) & 0xff;
            final int pulse = ((int)recvData[recordIndex + 3]) & 0xff;
            final int meanPressure = ((int)recvData[recordIndex + 4]) & 0xff;
            // Map the device's movement code to the record's flag value
            final int movement;
            // Codes 3 and 4 become 4 and 3, codes 1, 2 and 5 keep their value, and any other code
            // gives 0.
            switch (recvData[recordIndex + 5] & 0xff) {
                case 0x01:
                    movement = 1;
                    break;
                case 0x02:
                    movement = 2;
                    break;
                case 0x03:
                    movement = 4;
                    break;
                case 0x04:
                    movement = 3;
                    break;
                case 0x05:
                    movement = 5;
                    break;
                default:
                    movement = 0;
                    break;
            }

            records[index] = new BpMonitorUa772NfcData(
                    measuredAt, systolic, diastolic, pulse, meanPressure, movement);
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // This order must match the Parcel constructor; a null records array is written as null
        // and createTypedArray reads it back as null.
        super.writeToParcel(out, flags);
        out.writeTypedArray(records, flags);
        out.writeString(deviceName);
        out.writeString(userName);
    }

    public BpMonitorUa772Nfc(Parcel in) {
        super(in);
        records = in.createTypedArray(BpMonitorUa772NfcData.CREATOR);
        deviceName = in.readString();
        userName = in.readString();
    }

    /** A Parcelable creator implementation */
    public static final Parcelable.Creator<BpMonitorUa772Nfc> CREATOR
            = new Parcelable.Creator<BpMonitorUa772Nfc>() {
        @Override
        public BpMonitorUa772Nfc createFromParcel(Parcel in) {
            return new BpMonitorUa772Nfc(in);
        }

        @Override
        public BpMonitorUa772Nfc[] newArray(int size) {
            return new BpMonitorUa772Nfc[size];
        }
    };
}
