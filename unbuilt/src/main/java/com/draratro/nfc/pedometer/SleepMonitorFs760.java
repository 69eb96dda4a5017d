/*
 * Reads a sleep monitor over NFC in a single exchange and decodes the reply into public fields.
 * readAll builds a 15-byte command stamped with the phone's current time in BCD and appends a sum
 * byte to make one 16-byte block. It then reads 12 blocks and checks a zero status byte and the
 * reply's sum byte. Finally it parses the serial, two scaled settings, the device clock and 15
 * SleepMonitorFs760Data records, each dated a day earlier. Parcel support writes and reads the
 * fields in one fixed order.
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
 * SleepMonitorFs760クラスは、NFC対応睡眠計のデータを表します。
 */
public class SleepMonitorFs760 extends NfcDynamicTag implements Pedometer, DeviceInfo {
	/** @hide */
	public static final byte[] startCommand = {(byte) 0x00, (byte) 0x10, (byte) 0x01, (byte) 0x10,
		(byte) 0x01, (byte) 0x21};

	/** @hide */
	public SleepMonitorFs760Data[] records;
	/** @hide */
	public byte[] serial;
	/** @hide */
	public int goal = -1;
	/** @hide */
	public int target = -1;
	/** @hide */
	public int age = -1;
	/** @hide */
	public int height = -1;
	/** @hide */
	public Calendar clock;

	/**
	 * コンストラクタ
	 * @hide
	 */
	public SleepMonitorFs760(NfcDynamicTag tag) {
		super(tag);
	}

	/**
	 * シリアル番号の文字列表現を返します。シリアル番号がない場合は {@code null }を返します。
	 * {@inheritDoc}
	 */
	@Override
    public final String getDeviceName() {
		// Null until readAll or the Parcel constructor sets the serial.
		if (serial != null) {
			return ByteArrayUtil.toHexString(serial);
		}
		return null;
	}

	/**
	 * nullオブジェクトを返します。
	 * {@inheritDoc}
	 */
	@Override
    public final String getDeviceAddress() {
		return null;
	}


	/** @hide */
	@Override
	public final int describeContents() {
		return 0;
	}

	/**
	 * 機器が持つすべてのデータをインスタンス変数に格納する。
	 * @throws NfcTagException 要求された処理の実行に失敗したときに投げられる例外です。
	 * @see com.draratro.nfc.NfcDynamicTag#readBlocks(int)
	 */
	public final void readAll() throws NfcTagException {
		// readAll never sets age or height, which keep -1 unless the Parcel constructor filled
		// them.
		final byte[] command = new byte[15];
		command[0x00] = (byte) 0xA0;
		command[0x01] = (byte) 0x00;
		command[0x02] = (byte) 0x00;
		command[0x03] = (byte) 0x01;
		command[0x04] = (byte) 0x30;
		command[0x05] = (byte) 0x00;
		command[0x06] = (byte) 0x60;
		command[0x07] = (byte) 0x00;
		command[0x08] = (byte) 0x70;
		command[0x09] = (byte) 0x01;
		final Calendar cal = Calendar.getInstance();
		// Minute, hour, day, month and two-digit year go in as BCD, so minute 45 becomes 0x45; the
		// month is shifted from Calendar's 0-based value.
		command[0x0A] = (byte) ((cal.get(Calendar.MINUTE) / 10) * 16 + (cal.get(Calendar.MINUTE) % 10));
		command[0x0B] = (byte) ((cal.get(Calendar.HOUR_OF_DAY) / 10) * 16 + (cal.get(Calendar.HOUR_OF_DAY) % 10));
		command[0x0C] = (byte) ((cal.get(Calendar.DAY_OF_MONTH) / 10) * 16 + (cal.get(Calendar.DAY_OF_MONTH) % 10));
		command[0x0D] = (byte) (((cal.get(Calendar.MONTH) + 1) / 10) * 16 + ((cal.get(Calendar.MONTH) + 1) % 10));
		command[0x0E] = (byte) ((cal.get(Calendar.YEAR) % 100 / 10) * 16 + (cal.get(Calendar.YEAR) % 100 % 10));
		int acc = 0;
		final byte[] chk = new byte[16];
		System.arraycopy(command, 0, chk, 0, 15);
		// The sum covers all 15 command bytes, and its low 8 bits become the last byte of the
		// 16-byte block that is written.
		for (int i = 0; i < command.length; i++) {
			acc += (command[i] & 0xFF);
		}
		chk[0x0F] = (byte) acc;
		writeBlocks(chk);
		// Procedure read
		final byte[] resp = readBlocks(12);
		// Byte 15 of the reply must be zero, then the last byte must equal the byte-wrapped sum of
		// all bytes before it.
		if (resp[15] != 0) {
			throw new NfcTagInvalidDataException();
		}
		byte respSum = 0;
		for (int i = 0; i < resp.length - 1; i++) {
			respSum += resp[i];
		}
		if (respSum != resp[resp.length - 1]) {
			throw new NfcTagInvalidDataException();
		}
		// Set serial
		serial = new byte[5];
		// The first five reply bytes are stored in reverse, so resp[4] becomes serial[0].
		serial[0] = resp[4];
		serial[1] = resp[3];
		serial[2] = resp[2];
		serial[3] = resp[1];
		serial[4] = resp[0];
		// Set goal
		goal = 100 * ((100 * fromBcd(resp[6])) + fromBcd(resp[5]));
		// Set target
		target = 10 * ((100 * fromBcd(resp[8])) + fromBcd(resp[7]));
		// Set clock
		final Calendar timestampCal = Calendar.getInstance();
		timestampCal.clear();
		// Bytes 9 to 13 are BCD minute, hour, day, month and year within the 2000s; clear() leaves
		// seconds at zero.
		timestampCal.set(2000 + fromBcd(resp[13]), fromBcd(resp[12]) - 1, fromBcd(resp[11]), fromBcd(resp[10]),
			fromBcd(resp[9]));
		clock = (Calendar) timestampCal.clone();
		// Create the record set
		records = new SleepMonitorFs760Data[15];
		// Parse and store
		int point = 0;
		// Fifteen 11-byte records start at offset 16; each takes a clone before the clock moves
		// back a day, so record i is dated i days before the device clock.
		for (int i = 0; i < records.length; i++) {
			final Calendar recordCal = (Calendar) timestampCal.clone();
			point = 16 + 11 * i;
			// Three three-byte BCD values read low pair first (0x56, 0x34, 0x12 gives 123456) and
			// one two-byte value; the last two are scaled by 100.
			records[i] = new SleepMonitorFs760Data(recordCal,
				(10000 * fromBcd(resp[point + 2])) + (100 * fromBcd(resp[point + 1])) + fromBcd(resp[point + 0]),
				(10000 * fromBcd(resp[point + 5])) + (100 * fromBcd(resp[point + 4])) + fromBcd(resp[point + 3]),
				100 * ((10000 * fromBcd(resp[point + 8])) + (100 * fromBcd(resp[point + 7])) + fromBcd(resp[point + 6])),
				100 * ((100 * fromBcd(resp[point + 10])) + fromBcd(resp[point + 9])));
			timestampCal.add(Calendar.DATE, -1);
		}
	}

	/**
	 * BCD形式の値を10進数に変換します。
	 * @param in 変換する値
	 * @return 10進数
	 */
	public static int fromBcd(byte in) {
		// 0x45 gives 4 × 10 + 5 = 45; masking first keeps sign extension out for bytes above 0x7F.
		return ((in & 0xF0) / 16) * 10 + (in & 0x0F);
	}

	/** @hide */
	@Override
    public final void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeTypedArray(records, flags);
		dest.writeByteArray(serial);
		dest.writeInt(goal);
		dest.writeInt(target);
		dest.writeInt(age);
		dest.writeInt(height);
		// Only year through second is written, and the flag lets a null clock survive the round
		// trip.
		if (clock != null) {
			dest.writeInt(1);
			dest.writeInt(clock.get(Calendar.YEAR));
			dest.writeInt(clock.get(Calendar.MONTH));
			dest.writeInt(clock.get(Calendar.DAY_OF_MONTH));
			dest.writeInt(clock.get(Calendar.HOUR_OF_DAY));
			dest.writeInt(clock.get(Calendar.MINUTE));
			dest.writeInt(clock.get(Calendar.SECOND));
		} else {
			dest.writeInt(0);
		}
	}

	/** @hide */
	public SleepMonitorFs760(Parcel in) {
		// Reads in exactly the order writeToParcel writes; a rebuilt clock has zero milliseconds.
		super(in);
		records = in.createTypedArray(SleepMonitorFs760Data.CREATOR);
		serial = in.createByteArray();
		goal = in.readInt();
		target = in.readInt();
		age = in.readInt();
		height = in.readInt();
		if (in.readInt() != 0) {
			final int year, month, dayOfMonth, hourOfDay, minute, second;
			year = in.readInt();
			month = in.readInt();
			dayOfMonth = in.readInt();
			hourOfDay = in.readInt();
			minute = in.readInt();
			second = in.readInt();
			clock = Calendar.getInstance();
			clock.clear();
			clock.set(year, month, dayOfMonth, hourOfDay, minute, second);
		} else {
			clock = null;
		}
	}

	/** @hide */
	public static final Parcelable.Creator<SleepMonitorFs760> CREATOR = new Parcelable.Creator<SleepMonitorFs760>() {
		@Override
		public SleepMonitorFs760 createFromParcel(Parcel in) {
			return new SleepMonitorFs760(in);
		}
		@Override
		public SleepMonitorFs760[] newArray(int size) {
			return new SleepMonitorFs760[size];
		}
	};
}
