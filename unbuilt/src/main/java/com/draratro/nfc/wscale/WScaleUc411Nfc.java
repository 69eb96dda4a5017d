/*
 * Talks to a multi-user scale over an NFC dynamic tag. readUserData sends a scrambled, timestamped
 * request with a user index and optional profile bytes, and reads back up to three 192-byte
 * chunks. It checks them, parses 32-byte record slots into WScaleUc411NfcData, and sends a closing
 * frame whose first byte is 0x7f. readUserInfo queries one user's stored limits and returns a new
 * instance on the same tag. Both methods send their frames through sendFrame, which stamps each
 * one with a byte-sum checksum.
 */
package com.draratro.nfc.wscale;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.nfc.DeviceInfo;
import com.draratro.nfc.NfcDynamicTag;
import com.draratro.nfc.err.NfcTagException;
import com.draratro.nfc.err.NfcTagInvalidDataException;
import com.draratro.nfc.err.NfcTagInvalidParamException;

import java.util.Calendar;

import util.ByteArrayUtil;

public class WScaleUc411Nfc extends NfcDynamicTag implements WeighingScale, DeviceInfo {
    public WScaleUc411NfcData[] records = null;
    public String deviceName = null;
    public String modelName = null;
    public final int lowerLimit;
    public final int upperLimit;
    public final boolean metric;
    public final int threshold;
    public final int referenceValue;
    public final int userIndex;
    public static final byte[] queryCommand = new byte[]{
            (byte) 0x00, 0x13, 0x11, (byte) 0x00, (byte) 0x01, (byte) 0x00,
    };

    /**
     * A lowerLimit or upperLimit of -1 makes readUserData send filler instead of profile bytes. A
     * referenceWeight of -1 sends 0 as the reference byte.
     */
    public WScaleUc411Nfc(NfcDynamicTag tag, int userIndex, int lowerLimit, int upperLimit, boolean metric, int threshold,
                          int referenceWeight) {
        super(tag);
        this.lowerLimit = lowerLimit;
        this.upperLimit = upperLimit;
        this.metric = metric;
        this.threshold = threshold;
        this.referenceValue = referenceWeight;
        this.userIndex = userIndex;
    }

    public final void readUserData() throws NfcTagException {
        byte[] command = new byte[16];
        command[0] = (byte) 0xb7;
        command[1] = (byte) this.userIndex;                        // user index
        // If either limit is -1, bytes 2 to 7 become FF FF FF FF 00 00.
        if (this.lowerLimit == -1 || this.upperLimit == -1) {
            command[2] = (byte) 0xff;
            command[3] = (byte) 0xff;
            command[4] = (byte) 0xff;
            command[5] = (byte) 0xff;
            command[6] = (byte) 0x00;
            command[7] = (byte) 0x00;
        } else {
            // Profile layout: lowerLimit big-endian in bytes 2 and 3, then the low byte of
            // upperLimit, 0 for metric or 1 otherwise, the low byte of threshold, and the
            // reference offset.
            command[2] = (byte) ((lowerLimit >> 8) & 0xff);
            command[3] = (byte) ((lowerLimit >> 0) & 0xff);
            command[4] = (byte) (upperLimit & 0xff);
            command[5] = (byte) (metric ? 0x00 : 0x01);
            command[6] = (byte) (threshold & 0xff);
            int compressed_reference;
            if (this.referenceValue == -1) {
                compressed_reference = 0x00;
            } else {
                // Only the low byte of the difference is sent. For example, 9800 gives 56 (0x38),
                // and 10000 gives 256, sent as 0.
                compressed_reference = this.referenceValue - 9744;
            }
            command[7] = (byte) (compressed_reference & 0xff); // reference (value - 9744)
        }
        Calendar calendar = Calendar.getInstance();
        // Bytes 8 to 14 carry the century, two-digit year, month 1-12, day, hour, minute and
        // second of the current time.
        command[8] = (byte) (calendar.get(Calendar.YEAR) / 100);
        command[9] = (byte) (calendar.get(Calendar.YEAR) % 100);
        command[10] = (byte) (calendar.get(Calendar.MONTH) + 1);
        command[11] = (byte) calendar.get(Calendar.DATE);
        command[12] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        command[13] = (byte) calendar.get(Calendar.MINUTE);
        command[14] = (byte) calendar.get(Calendar.SECOND);
        // The whole command passes through scramble before sendFrame adds the checksum. The
        // checksum therefore covers the scrambled bytes, and command stays scrambled for the slot
        // check below.
        ByteArrayUtil.scramble(command);
        byte[] dataBuf = new byte[576];
        int recordBlockCount = -1;
        // The same frame is resent for each chunk, at most three, filling 576 bytes. A first byte
        // of 0x80 throws, and byte 176 equal to 0x7f marks the last chunk.
        for (int i = 0; i < 3; i++) {
            sendFrame(command);
            byte[] recordsTemp = readBlocks(12);
            ByteArrayUtil.scramble(recordsTemp);
            if (recordsTemp[0] == (byte) 0x80) throw new NfcTagInvalidDataException();
            System.arraycopy(recordsTemp, 0, dataBuf, i * 192, 192);
            if (recordsTemp[176] == (byte) 0x7f) {
                recordBlockCount = i + 1;
                break;
            }
        }
        if (recordBlockCount == -1) throw new NfcTagInvalidDataException();
        byte sum = 0;
        // The wrapped byte sum of all collected bytes except the last must equal the last; with
        // one chunk, bytes 0 to 190 are checked against byte 191.
        for (int i = 0; i < recordBlockCount * 192 - 1; i++) sum += dataBuf[i];
        if (sum != dataBuf[recordBlockCount * 192 - 1]) throw new NfcTagInvalidDataException();
        this.deviceName = trimTrailingSpaces(readAsciiField(dataBuf, 0));
        this.modelName = trimTrailingSpaces(readAsciiField(dataBuf, 16));
        int recordCount = 0;
        // Slots are 32 bytes each after the 32-byte text header, six per chunk less one, so one
        // chunk gives five slots. Counting stops at the first slot whose byte 0 differs from the
        // scrambled command byte 0. A slot counts only when its byte 16 is 1.
        for (int j = 0; j < recordBlockCount * 6 - 1; j++) {
            if (dataBuf[32 + j * 32] != command[0]) {
                break;
            }
            if (dataBuf[32 + j * 32 + 16] == 1) {
                recordCount++;
            }
        }
        records = new WScaleUc411NfcData[recordCount];
        // i counts filled records while recordCount1 walks slots, so slots whose byte 16 is not 1
        // still advance the offset.
        for (int i = 0, recordCount1 = 0; i < records.length; recordCount1++) {
            int offset = 32 + recordCount1 * 32;
            if (dataBuf[offset + 16] == 1) {
                Calendar date = Calendar.getInstance();
                date.clear();
                date.set((dataBuf[offset + 1] & 0xff) * 100 + (dataBuf[offset + 2] & 0xff),
                        (dataBuf[offset + 3] & 0xff) - 1, dataBuf[offset + 4] & 0xff,
                        dataBuf[offset + 5] & 0xff, dataBuf[offset + 6] & 0xff, dataBuf[offset + 7] & 0xff);
                // Weight is big-endian in bytes 8 and 9 and scaled by 10, so 0x02 0xBC is 700 and
                // gives 7000.
                final int weight = (((dataBuf[offset + 8] & 0xff) << 8) | ((dataBuf[offset + 9] & 0xff) << 0)) * 10;
                // 0xffff / 0xff mark a missing value
                final int rawBmi = ((dataBuf[offset + 10] & 0xff) << 8) | ((dataBuf[offset + 11] & 0xff) << 0);
                final int bmi = rawBmi == 0xffff ? -1 : rawBmi;
                final int rawFatPercentage = ((dataBuf[offset + 12] & 0xff) << 8) | ((dataBuf[offset + 13] & 0xff) << 0);
                final int fatPercentage = rawFatPercentage == 0xffff ? -1 : rawFatPercentage;
                // Byte 16 is the record flag and byte 25 is skipped. Fat mass and BMI keep their
                // raw values, resting metabolism is scaled by 1000, and muscle and bone mass by
                // 100, each only when not 0xffff.
                final int rawFatMass = ((dataBuf[offset + 17] & 0xff) << 8) | ((dataBuf[offset + 18] & 0xff) << 0);
                final int fatMass = rawFatMass == 0xffff ? -1 : rawFatMass;
                final int rawRestingMetabolism = ((dataBuf[offset + 19] & 0xff) << 8) | ((dataBuf[offset + 20] & 0xff) << 0);
                final int restingMetabolism = rawRestingMetabolism == 0xffff ? -1 : rawRestingMetabolism * 1000;
                final int rawMuscleMass = ((dataBuf[offset + 21] & 0xff) << 8) | ((dataBuf[offset + 22] & 0xff) << 0);
                final int muscleMass = rawMuscleMass == 0xffff ? -1 : rawMuscleMass * 100;
                final int rawBoneMass = ((dataBuf[offset + 23] & 0xff) << 8) | ((dataBuf[offset + 24] & 0xff) << 0);
                final int boneMass = rawBoneMass == 0xffff ? -1 : rawBoneMass * 100;
                final int rawUserIndex = dataBuf[offset + 26] & 0xff;
                final int recordUserIndex = rawUserIndex == 0xff ? -1 : rawUserIndex;
                records[i++] = new WScaleUc411NfcData(recordUserIndex, weight, bmi, fatPercentage, restingMetabolism,
                        fatMass, muscleMass, boneMass, date);
            }
        }
        // 127 is 0x7f, written unscrambled over the scrambled first byte. sendFrame then
        // recomputes the checksum, with the other bytes still scrambled.
        command[0] = 127;
        sendFrame(command);
    }

    /**
     * Accepts -1 to 5, and -1 means this instance's user index. Anything else throws
     * NfcTagInvalidParamException. The reply, once descrambled, must echo the first two command
     * bytes as sent, which are already scrambled. Returns a copy of this scale holding that user's
     * profile.
     */
    public final WScaleUc411Nfc readUserInfo(int userInfo) throws NfcTagException {
        if (userInfo < -1 || userInfo > 5) throw new NfcTagInvalidParamException();
        if (userInfo == -1) userInfo = this.userIndex;
        byte[] command = new byte[16];
        command[0] = (byte) 0xa8;
        command[1] = (byte) userInfo;                        // user index
        // Bytes 2 to 14 are filled with 0xff, and byte 15 is left for sendFrame's checksum after
        // scrambling.
        for (int i = 2; i < 15; i++) command[i] = (byte) 0xff;
        ByteArrayUtil.scramble(command);
        sendFrame(command);
        byte[] recordsTemp = readBlocks(1);
        ByteArrayUtil.scramble(recordsTemp);
        if (!(recordsTemp[0] == command[0] && recordsTemp[1] == command[1]))
            throw new NfcTagInvalidDataException();
        // Reply bytes 2 and 3 give the lower limit big-endian, byte 4 the upper limit, and byte 5
        // equal to 0 means metric; 0x00 0x64 gives a lower limit of 100.
        final int f_lowerLimit = ((recordsTemp[2] & 0xff) << 8) | ((recordsTemp[3] & 0xff) << 0);
        final int f_upperLimit = (recordsTemp[4] & 0xff);
        final boolean f_metric = recordsTemp[5] == 0x00;
        // threshold and referenceValue are copied from this instance rather than read from the
        // reply. The new instance's records and names start as null.
        return new WScaleUc411Nfc(this, userInfo, f_lowerLimit, f_upperLimit, f_metric, this.threshold, this.referenceValue);
    }

    /**
     * Overwrites the caller's last byte with the wrapped sum of all earlier bytes, then writes the
     * frame. Earlier bytes summing to 0x1A3 store 0xA3.
     */
    public final void sendFrame(byte[] block) throws NfcTagException {
        byte sum = 0;
        for (int i = 0; i < block.length - 1; i++)
            sum += block[i] & 0xff;   // summation of all bytes
        block[block.length - 1] = sum;
        writeBlocks(block);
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
     * 'ABC' then 0x00 gives ABC. Decoding uses the platform default charset.
     */
    public static String readAsciiField(byte[] array, int offset) {
        int count = 0;
        for (; count < 0x10 && (array[offset + count] & 0xff) >= 0x20 && (array[offset + count] & 0xff) <= 0x7f; count++) ;
        return new String(array, offset, count);
    }

    /**
     * Strips only trailing spaces: 'AB  ' becomes 'AB', and an all-space string becomes empty.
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
     * After the parent's fields come records, the two strings, and then userIndex, lowerLimit,
     * upperLimit, metric as 1 or 0, threshold and referenceValue. The Parcel constructor must read
     * in exactly this order.
     */
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedArray(records, flags);
        dest.writeString(deviceName);
        dest.writeString(modelName);
        dest.writeInt(userIndex);
        dest.writeInt(lowerLimit);
        dest.writeInt(upperLimit);
        dest.writeInt(metric ? 1 : 0);
        dest.writeInt(threshold);
        dest.writeInt(referenceValue);
    }

    public static final Parcelable.Creator<WScaleUc411Nfc> CREATOR = new Parcelable.Creator<WScaleUc411Nfc>() {
        public WScaleUc411Nfc createFromParcel(Parcel in) {
            return new WScaleUc411Nfc(in);
        }

        public WScaleUc411Nfc[] newArray(int size) {
            return new WScaleUc411Nfc[size];
        }
    };

    public WScaleUc411Nfc(Parcel in) {
        super(in);
        records = in.createTypedArray(WScaleUc411NfcData.CREATOR);
        deviceName = in.readString();
        modelName = in.readString();
        userIndex = in.readInt();
        lowerLimit = in.readInt();
        upperLimit = in.readInt();
        // Any non-zero int restores metric as true.
        metric = in.readInt() != 0;
        threshold = in.readInt();
        referenceValue = in.readInt();
    }
}
