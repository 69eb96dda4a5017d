/*
 * Talks to a TH-450 pedometer over an NFC dynamic tag and keeps what it reads in public fields.
 * Each request goes through sendCommand, which pads it to 16 bytes with an additive checksum and
 * writes it; readBlocks then fetches the reply, which is checked for its echoed command ID and
 * trailing checksum. readDeviceInfo fills the serial number, device clock and settings.
 * readDailyHistory fetches two history blocks, calls readDeviceInfo itself, and dates 61 daily
 * records backwards from the device clock. All of this state, deviceDate included, is parcelled in
 * one fixed order.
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
 * TH-450 と通信するためのクラス
 */
public class PedometerTh450 extends NfcDynamicTag implements Pedometer, DeviceInfo {

    public static final byte[] SYNC_COMMAND = {0x00, 0x15, 0x00, 0x00, 0x01, 0x24};

    /** 61 日分の TH-450 の活動量データ */
    public PedometerTh450Data[] dailyRecords;
    /** 本体のシリアル ID */
    public byte[] serialNumber = null;
    /** デバイスの日時 */
    public Calendar deviceDate = null;
    /** 状態 */
    public int status = -1;
    /** 目標歩数 */
    public int dailyGoal = -1;
    /** 身長 */
    public int height = -1;
    /** 一歩の歩幅 */
    public int stride = -1;

    public PedometerTh450(NfcDynamicTag tag) {
        super(tag);
    }

    /**
     * BCD を Int に変換
     */
    public static int fromBcd(byte data) {
        // Each nibble is one decimal digit: 0x59 gives 9 + 5 * 10 = 59. Masking with 0xF0 after
        // int promotion keeps the high nibble positive even for a byte such as 0x99, which yields
        // 99.
        return (data & 0x0F) + ((data & 0xF0) / 16 * 10);
    }

    public final void readDailyHistory() throws NfcTagException {
        // 通信バッファを確保する
        final byte[] rbuff = new byte[366];

        // 1ブロック目：31 日分の活動量データ
        byte[] rawData = readHistoryBlock(0);
        int offset = 0;
        System.arraycopy(rawData, 0, rbuff, offset, rawData.length);
        offset += rawData.length;
        // 2ブロック目：30 日分の活動量データ
        rawData = readHistoryBlock(1);
        System.arraycopy(rawData, 0, rbuff, offset, rawData.length);
        offset += rawData.length;
        // Block 0 yields 186 bytes and block 1 yields 180, so 366 is exactly 61 records of 6
        // bytes.
        if (offset != 366) {
            throw new NfcTagInvalidDataException();
        }
        // 本体時刻を取得
        readDeviceInfo();
        // readDeviceInfo is what sets deviceDate, and it also overwrites serialNumber, status,
        // dailyGoal, height and stride as a side effect.
        final Calendar deviceDate = this.deviceDate;

        // TH-450 の本体時刻から今日の日付を取得
        final Calendar today = Calendar.getInstance();
        // Clearing and then setting only year, month and day leaves the time at midnight, so each
        // record date is a plain calendar day.
        today.clear();
        today.set(deviceDate.get(Calendar.YEAR), deviceDate.get(Calendar.MONTH), deviceDate.get(Calendar.DAY_OF_MONTH));

        // 日々の歩数と消費カロリーのリストを取り出す
        final PedometerTh450Data[] dailyRecords = new PedometerTh450Data[61];
        for (int index = 0; index < 61; index++) {
            // Each record is 6 bytes: steps in bytes 0-2, calories in 3-4, floors in 5. For
            // example, 10 27 00 64 00 03 gives 10000 steps, calories 100 * 5 = 500 and 3 floors.
            int pos = index * 6;

            Calendar date = (Calendar) today.clone();
            // Record 0 is the device's current day and the index counts days back, so record 60 is
            // 60 days before it.
            date.add(Calendar.DAY_OF_MONTH, -index);

            // 歩数はリトルエンディアンなので LE -> Int
            int stepCount = (rbuff[pos + 0] & 0xFF) | (rbuff[pos + 1] & 0xFF) << 8 | (rbuff[pos + 2] & 0xFF) << 16;
            // 消費カロリーは 5 単位なので、5 倍して Int に変換
            int calories = 5 * ((rbuff[pos + 3] & 0xFF) | (rbuff[pos + 4] & 0xFF) << 8);

            dailyRecords[index] = new PedometerTh450Data(date, stepCount, calories, rbuff[pos + 5]);
        }
        // Published only after all 61 records are built, so a throw earlier leaves the previous
        // dailyRecords in place.
        this.dailyRecords = dailyRecords;
    }

    /**
     * Requests history block index and returns its payload: 186 bytes for block 0, 180 for block
     * 1.
     */
    public final byte[] readHistoryBlock(int index) throws NfcTagException {
        byte[] command = new byte[15];
        command[0] = 0x11;
        command[1] = (byte) (index & 0xFF); // ブロック番号
        // 2～14: 0x00
        sendCommand(command);
        // The reply begins with a 3-byte header, command 0x11, a zero byte and the block number,
        // and ends with its checksum byte.
        byte[] respond = readBlocks(0x0C);

        ByteArrayUtil.dump(respond);

        // レスポンスのコマンド ID, ブロック番号をチェック
        if (respond[0] != 0x11 || respond[1] != 0 || respond[2] != index) {
            throw new NfcTagInvalidDataException();
        }
        // checksum チェック
        byte checksum = 0;
        // The checksum is the byte sum of everything but the last byte, wrapping modulo 256
        // through the byte type.
        for (int i = 0; i < respond.length - 1; i++) {
            checksum += respond[i];
        }
        if (checksum != respond[respond.length - 1]) {
            throw new NfcTagInvalidDataException();
        }

        // An index other than 0 or 1 is rejected only here, after the command has been sent and
        // the reply checked.
        int size = (index == 0) ? 31 : (index == 1) ? 30 : 0;
        if (size <= 0) {
            throw new NfcTagInvalidDataException();
        }
        // 1ブロック目: 31 日、2ブロック目: 30 日
        size *= 6;
        byte[] result = new byte[size];
        // The payload starts after the 3-byte header, so the reply must hold at least 3 + size
        // bytes or arraycopy throws.
        System.arraycopy(respond, 3, result, 0, size);
        return result;
    }

    public static final Parcelable.Creator<PedometerTh450> CREATOR = new Parcelable.Creator<PedometerTh450>() {

        @Override
        public PedometerTh450 createFromParcel(Parcel in) {
            return new PedometerTh450(in);
        }

        @Override
        public PedometerTh450[] newArray(int size) {
            return new PedometerTh450[size];
        }
    };

    @Override
    public final String getDeviceName() {
        // Null until readDeviceInfo or the Parcel constructor has set serialNumber; otherwise it
        // is the string ByteArrayUtil.dump returns for its 5 bytes.
        String name = null;
        byte[] serialNumber = this.serialNumber;
        if (serialNumber != null) {
            name = ByteArrayUtil.dump(serialNumber);
        }
        return name;
    }

    @Override
    public final String getDeviceAddress() {
        // The address slot holds this fixed model name rather than a value read from the device.
        String model = "TH-450";
        return model;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Sends command 0x10 and parses the reply into the serial, clock and settings fields, with the
     * same header and checksum checks as readHistoryBlock but no block number echoed.
     */
    public final void readDeviceInfo() throws NfcTagException {
        byte[] command = new byte[15];
        // For this fixed request, sendCommand puts the checksum 0x10 + 0x01 + 0x01 + 0x14 = 0x26
        // into the 16th byte.
        command[0] = 0x10;
        command[1] = 0x00;
        command[2] = 0x00;
        command[3] = 0x00;
        command[4] = 0x00;
        command[5] = 0x00;
        command[6] = 0x01;
        command[7] = 0x01;
        command[8] = 0x14;
        command[9] = 0x00;
        // 10～14: 0x00
        sendCommand(command);
        byte[] respond = readBlocks(0x02);

        ByteArrayUtil.dump(respond);

        if (respond[0] != 0x10 || respond[1] != 0) {
            throw new NfcTagInvalidDataException();
        }
        // checksum チェック
        byte checksum = 0;
        for (int i = 0; i < respond.length - 1; i++) {
            checksum += respond[i];
        }
        if (checksum != respond[respond.length - 1]) {
            throw new NfcTagInvalidDataException();
        }

        // デバイスのシリアル ID を取得
        serialNumber = new byte[]{respond[6], respond[5], respond[4], respond[3], respond[2]};
        // デバイスの日時を取得
        Calendar date = Calendar.getInstance();
        // The serial is bytes 2 to 6 in reverse order. The clock is BCD in bytes 7 to 12, seconds
        // first, with a two-digit year offset by 2000 and a 1-based month; a month byte of 0x12
        // gives 12, stored as Calendar month 11.
        date.clear();
        date.set(
                fromBcd(respond[12]) + 2000, // year
                fromBcd(respond[11]) - 1,    // month (0-11)
                fromBcd(respond[10]),        // date (1-31)
                fromBcd(respond[9]),         // h (0-23)
                fromBcd(respond[8]),         // m (0-59)
                fromBcd(respond[7])          // s (0-59)
        );
        // Bytes 13 to 17 follow: status, a little-endian goal (0x10 0x27 gives 10000), height and
        // stride, each read as unsigned.
        this.deviceDate = date;
        // 状態を取得
        status = respond[13] & 0xFF;
        // 目標歩数を取得 (LE)
        dailyGoal = (respond[14] & 0xFF) | (respond[15] & 0xFF) << 8;
        // 身長を取得
        height = respond[16] & 0xFF;
        // 一歩の歩幅を取得
        stride = respond[17] & 0xFF;
    }

    /**
     * Pads command into a frame whose last byte is the checksum, then writes that frame with
     * writeBlocks.
     */
    public final void sendCommand(byte[] command)
            throws NfcTagException {
        // コマンド サイズを 16 の倍数にする
        byte[] comandBuff = new byte[(command.length + 0x10) & ~0x0F];
        // コマンドを buf に詰める
        System.arraycopy(command, 0, comandBuff, 0, command.length);
        // チェックサムを算出 (最後の 1Byte 以外)
        byte checksum = 0;
        // (length + 16) & ~15 gives the next multiple of 16 above the length, so a 15-byte command
        // gets a 16-byte frame. The sum of command bytes 0 to frame length minus 2 is wrapped to a
        // byte and stored in the frame's last position.
        for (int i = 0; i < comandBuff.length - 1; i++) {
            checksum += command[i] & 0xFF;
        }
        // 最後にセット
        comandBuff[comandBuff.length - 1] = checksum;

        ByteArrayUtil.dump(comandBuff);

        writeBlocks(comandBuff);
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeTypedArray(dailyRecords, flags);
        out.writeByteArray(serialNumber);
        // deviceDate is dereferenced, so readDeviceInfo or the Parcel constructor must have set it
        // before parcelling. The clock goes out as six ints so the reader can rebuild it.
        out.writeInt(deviceDate.get(Calendar.YEAR));
        out.writeInt(deviceDate.get(Calendar.MONTH));
        out.writeInt(deviceDate.get(Calendar.DAY_OF_MONTH));
        out.writeInt(deviceDate.get(Calendar.HOUR_OF_DAY));
        out.writeInt(deviceDate.get(Calendar.MINUTE));
        out.writeInt(deviceDate.get(Calendar.SECOND));
        out.writeInt(status);
        out.writeInt(dailyGoal);
        out.writeInt(height);
        out.writeInt(stride);
    }

    /**
     * Reads fields in exactly writeToParcel's order. Clearing the new Calendar before set drops
     * the current milliseconds, so the restored clock matches the written one to the second.
     */
    public PedometerTh450(Parcel in) {
        super(in);
        dailyRecords = in.createTypedArray(PedometerTh450Data.CREATOR);
        serialNumber = in.createByteArray();
        int year = in.readInt();
        int month = in.readInt();
        int dayOfMonth = in.readInt();
        int hourOfDay = in.readInt();
        int minute = in.readInt();
        int second = in.readInt();
        deviceDate = Calendar.getInstance();
        deviceDate.clear();
        deviceDate.set(year, month, dayOfMonth, hourOfDay, minute, second);
        status = in.readInt();
        dailyGoal = in.readInt();
        height = in.readInt();
        stride = in.readInt();
    }
}
