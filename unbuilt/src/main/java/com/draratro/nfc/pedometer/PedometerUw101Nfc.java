/*
 * Reads a UW-101 activity meter through an NFC dynamic tag. readDeviceData writes a 16-byte
 * checksummed request three times and collects a 192-byte reply after each into one 576-byte
 * image. That image is checked for a 0x7F marker at offset 560 and a trailing additive checksum.
 * It is then split into a serial number, a model name and 15 dated daily records, whose layout
 * depends on a version byte in the base class's tagData. State travels through a Parcel in a fixed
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

/**
 * UW-101 と通信するためのクラス
 */
public class PedometerUw101Nfc extends NfcDynamicTag implements Pedometer, DeviceInfo {

    /** 15 日分のデバイスの活動量データ */
    public PedometerUw101NfcData[] dailyRecords;
    /** デバイスのモデルコード */
    public int modelCode = -1;
    /** デバイスのシリアル ID */
    public String serialNumber = null;
    /** デバイスの機種名 */
    public String modelName = null;

    public static final byte[] READ_CMD_SHORT = {(byte) 0x00, (byte) 0x13, (byte) 0x00, (byte) 0x00, (byte) 0x01};
    public static final byte[] READ_CMD_LONG = {(byte) 0x00, (byte) 0x13, (byte) 0x00, (byte) 0x01, (byte) 0x01};

    public PedometerUw101Nfc(NfcDynamicTag tag) {
        super(tag);

        // The model code is byte 5 of the tag data and is echoed as byte 1 of every request frame.
        modelCode = tagData[5] & 0xFF;
    }

    /**
     * バイト配列の指定位置から、最大 16 文字の<br>
     * 表示可能な ASCII 文字列を読み出す<br>
     *
     * @param array バイト配列
     * @param index バイト配列の指定するインデックス
     * @return 文字列
     */
    public static String readAsciiString(byte[] array, int index) {
        int i;
        // Stops at the first byte outside 0x20..0x7F or after 16 bytes, so 'A', 'B', 0x00 yields
        // "AB". The bytes are decoded with the platform default charset.
        for (i = 0; i < 16; i++) {
            int value = array[index + i] & 0xFF;
            if (value < 0x20 || value > 0x7F) {
                break;
            }
        }
        return new String(array, index, i);
    }

    /**
     * 文字列の末尾の空白を削除
     */
    public static String trimTrailingSpaces(String data) {
        int count = 0;
        // Counts spaces back from the end: "AB  " gives a count of 2 and "AB", and an all-space
        // string gives "". Only ' ' is removed, not tabs.
        for (int index = data.length() - 1; index >= 0; index--) {
            if (data.charAt(index) != ' ') {
                break;
            }
            count++;
        }

        return data.substring(0, data.length() - count);
    }

    public static final Parcelable.Creator<PedometerUw101Nfc> CREATOR = new Parcelable.Creator<PedometerUw101Nfc>() {

        @Override
        public PedometerUw101Nfc createFromParcel(Parcel in) {
            return new PedometerUw101Nfc(in);
        }

        @Override
        public PedometerUw101Nfc[] newArray(int size) {
            return new PedometerUw101Nfc[size];
        }
    };

    @Override
    public final String getDeviceName() {
        // Null until readDeviceData or the Parcel constructor sets serialNumber.
        return serialNumber;
    }

    @Override
    public final String getDeviceAddress() {
        // Returns the model name read from the device, null before readDeviceData.
        return modelName;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * 本体からのデータ取得<br>
     * RW スレーブバージョンによってデータの形式が変わる<br>
     */
    public final void readDeviceData() throws NfcTagException {
        final byte[] w_array = new byte[16];
        byte checksum;

        // Byte 7 of the tag data picks the record layout: 0x10 selects the layout with active and
        // sleep time, and anything else selects the layout with distance.
        final int slaveVersion = (tagData[7] == (byte) 0x10) ? 1 : 0;
        // Derived from the same tagData[5] byte as modelCode; it only chooses which constants fill
        // bytes 4 to 7.
        final int interval = (tagData[5] == (byte) 0x01) ? 1 : 0;

        w_array[0] = 0x00;
        w_array[1] = (byte) modelCode; // モデルコード
        w_array[2] = (byte) 0xFF;
        w_array[3] = (byte) 0xFF;
        if (interval == 1) {
            w_array[4] = (byte) 0x32;
            w_array[5] = (byte) 0xC8;
            w_array[6] = (byte) 0x00;
            w_array[7] = (byte) 0xC8;
        } else {
            w_array[4] = (byte) 0x17;
            w_array[5] = (byte) 0x70;
            w_array[6] = (byte) 0x00;
            w_array[7] = (byte) 0xAA;
        }
        // Bytes 8 to 14 carry the phone's current local time: the year split into century and last
        // two digits, then a 1-based month, day, hour, minute and second.
        Calendar calendar = Calendar.getInstance();
        w_array[8] = (byte) (calendar.get(Calendar.YEAR) / 100);
        w_array[9] = (byte) (calendar.get(Calendar.YEAR) % 100);
        w_array[10] = (byte) (calendar.get(Calendar.MONTH) + 1);
        w_array[11] = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        w_array[12] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        w_array[13] = (byte) calendar.get(Calendar.MINUTE);
        w_array[14] = (byte) calendar.get(Calendar.SECOND);

        final byte[] data = new byte[576];
        // Three round trips fill the 576-byte image, each reply chunk going to offset i * 192; the
        // same frame is sent every time.
        for (int i = 0; i < 3; i++) {
            // コマンドのフレームを作って、本体にコマンドを書き込む
            checksum = 0;
            // The sum of bytes 0 to 14, truncated to a byte, goes to byte 15; recomputing it on
            // each pass gives the same value because the frame does not change.
            for (int j = 0; j < 0xF; j++) {
                checksum += (w_array[j] & 0xFF);
            }
            w_array[0xF] = checksum;
            writeBlocks(w_array);

            // データ取得
            byte[] readData = readBlocks(12);

            ByteArrayUtil.dump(readData);

            // A reply starting with 0x80 aborts the whole read before any field has been changed.
            if (readData[0] == (byte) 0x80) {
                throw new NfcTagInvalidDataException();
            }

            // Each reply must hold at least 192 bytes or arraycopy throws.
            System.arraycopy(readData, 0, data, i * 192, 192);
        }
        // 終端データをチェック
        if (data[560] != 0x7F) {
            throw new NfcTagInvalidDataException();
        }
        // checksum チェック
        checksum = 0;
        // After the 0x7F marker check, the image checksum sums bytes 0 to 574 as a wrapping byte
        // and must equal byte 575.
        for (int i = 0; i < 575; i++) {
            checksum += data[i];
        }
        if (checksum != data[575]) {
            throw new NfcTagInvalidDataException();
        }
        // Bytes 0 to 15 hold the serial and bytes 16 to 31 the model name, each as space-padded
        // ASCII.
        serialNumber = trimTrailingSpaces(readAsciiString(data, 0));
        modelName = trimTrailingSpaces(readAsciiString(data, 16));
        PedometerUw101NfcData[] dailyRecords = new PedometerUw101NfcData[15];
        for (int index = 0; index < dailyRecords.length; index++) {
            // Record i starts at 32 * (i + 1), so the 15 records span bytes 32 to 511. Bytes 1 to
            // 7 of each record give century, year within century, 1-based month, day, hour, minute
            // and second.
            int pos = 32 * (index + 1);

            Calendar date = Calendar.getInstance();
            date.clear();
            date.set(
                    (data[pos + 1] & 0xFF) * 100 + (data[pos + 2] & 0xFF), // year
                    (data[pos + 3] & 0xFF) - 1,    // month (0-11)
                    data[pos + 4] & 0xFF,          // date (1-31)
                    data[pos + 5] & 0xFF,          // h (0-23)
                    data[pos + 6] & 0xFF,          // m (0-59)
                    data[pos + 7] & 0xFF           // s (0-59)
            );

            int stepCount;
            int distance;
            int calores;
            int sleepTime;
            int activeTime;
            // Steps are big-endian over bytes 8 to 10, unlike the TH-450's little-endian counts,
            // so 0x00 0x27 0x10 gives 10000.
            stepCount = (data[pos + 8] & 0xFF) << 16 | (data[pos + 9] & 0xFF) << 8 | data[pos + 10] & 0xFF;
            // In version 1, active time is bytes 11 to 13, sleep time is bytes 14 to 15 times 100,
            // calories is bytes 16 to 18 times 100, and distance is -1. Otherwise distance is
            // bytes 11 to 13 times 10, calories is bytes 14 to 16 times 100, and both times are
            // -1.
            if (slaveVersion == 1) {
                activeTime = (data[pos + 11] & 0xFF) << 16 | (data[pos + 12] & 0xFF) << 8 | data[pos + 13] & 0xFF;
                sleepTime = 100 * ((data[pos + 14] & 0xFF) << 8 | data[pos + 15] & 0xFF);
                calores = 100 * ((data[pos + 16] & 0xFF) << 16 | (data[pos + 17] & 0xFF) << 8 | data[pos + 18] & 0xFF);
                distance = -1;
            } else {
                activeTime = -1;
                sleepTime = -1;
                calores = 100 * ((data[pos + 14] & 0xFF) << 16 | (data[pos + 15] & 0xFF) << 8 | data[pos + 16] & 0xFF);
                distance = 10 * ((data[pos + 11] & 0xFF) << 16 | (data[pos + 12] & 0xFF) << 8 | data[pos + 13] & 0xFF);
            }
            dailyRecords[index] = new PedometerUw101NfcData(date, stepCount, activeTime, calores, sleepTime, distance);
        }
        // Published only after all 15 records are built, although serialNumber and modelName were
        // already replaced above.
        this.dailyRecords = dailyRecords;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // Superclass, records, serial, model name, model code: the Parcel constructor must read in
        // this same order.
        super.writeToParcel(out, flags);
        out.writeTypedArray(dailyRecords, flags);
        out.writeString(serialNumber);
        out.writeString(modelName);
        out.writeInt(modelCode);
    }

    /**
     * Restores the fields in writeToParcel's order. Here modelCode comes from the Parcel, not from
     * tagData as in the tag constructor.
     */
    public PedometerUw101Nfc(Parcel in) {
        super(in);
        dailyRecords = in.createTypedArray(PedometerUw101NfcData.CREATOR);
        serialNumber = in.readString();
        modelName = in.readString();
        modelCode = in.readInt();
    }
}
