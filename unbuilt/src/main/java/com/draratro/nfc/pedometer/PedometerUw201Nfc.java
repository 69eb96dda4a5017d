/*
 * Exchanges commands with a pedometer over an NFC tag and decodes its replies into public fields.
 * Each read method builds a 15-byte command and sends it through sendCommand, which pads it to 16
 * bytes and appends a sum byte. It then takes 12-block replies from readResponse, checks them, and
 * parses a serial, settings, a device timestamp and an array of PedometerUw201NfcData records.
 * readAll and readDays decode ASCII and big-endian binary, while readHistory and readSummary
 * decode BCD stored low pair first. A read overwrites only the fields its layout carries, so
 * values from an earlier read can remain.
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
 * PedometerUw201NfcはNFC対応歩数計の歩数、活動量データを表すクラスです。
 */
public class PedometerUw201Nfc extends NfcDynamicTag implements Pedometer, DeviceInfo {

 	/** @hide */
    public static final byte[] startCommand = {0x00, 0x13, 0x01, 0x00, 0x01, 0x15};

	/** @hide */
	public PedometerUw201NfcData[] records;
	/** @hide */
	public byte[] serial;
	/** @hide */
	public String modelName = "";
	/** @hide */
	public int totalSteps = -1;
	/** @hide */
	public int totalCalories = -1;
	/** @hide */
	public int age = -1;
	/** @hide */
	public int height = -1;
	/** @hide */
	public int stride = -1;
	/** @hide */
	public int goal = -1;
	/** @hide */
	public byte[] extraInfo;
	/** @hide */
	public Calendar timestamp;

	/** @hide */
	public PedometerUw201Nfc(NfcDynamicTag tag) {
		super(tag);
	}

	/**
	 * シリアル番号の文字列表現を返します。シリアル番号がない場合は {@code null}を返します。
	 * {@inheritDoc}
	 */
	@Override
    public final String getDeviceName() {
		// Null until a read method or the Parcel constructor sets it; readAll and readDays also
		// leave it null when the ASCII serial has odd length or a non-hex character.
		if (serial != null) {
			return ByteArrayUtil.toHexString(serial);
		}
		return null;
	}

	/**
	 * 機種名を返します。機種名が空の場合は {@code null}を返します。
	 * {@inheritDoc}
	 */
	@Override
    public final String getDeviceAddress() {
		// Only readAll and readDays store a model name, taken as the printable run readAscii
		// finds, which can be empty.
		if (modelName.equals("")) {
			return null;
		}
		return modelName;
	}

	/** @hide */
	@Override
    public final int describeContents() {
		return 0;
	}

	/**
	 * 歩数計が持つすべてのデータをインスタンス変数に格納する。
	 * @throws NfcTagException 要求された処理の実行に失敗したときに投げられる例外です。
	 */
	@SuppressWarnings("null")
	public final void readAll() throws NfcTagException {
		// Bytes 8 to 12 receive the current time, bytes 13 and 14 stay zero, and sendCommand adds
		// the sum byte as a sixteenth byte.
		final byte[] command = new byte[15];
		command[0] = (byte) 0x00;
		command[1] = (byte) 0x00;
		command[2] = (byte) 0xFF;
		command[3] = (byte) 0xFF;
		command[4] = (byte) 0x17;
		command[5] = (byte) 0x70;
		command[6] = (byte) 0x00;
		command[7] = (byte) 0xAA;
		writeTimestampBcd(command, 8);

		// Read total bytes
		byte[] resp;
		int pos = 0;
		final byte[] data = new byte[192 * 3];
		// The same command is sent three times and each 192-byte reply is appended, giving 576
		// bytes; a reply whose first byte is 0x80 aborts the read.
		for (int i = 0; i < 3; i++) {
			sendCommand(command);
			resp = readResponse();
			ByteArrayUtil.toHexString(resp);
			if (resp[0] == (byte) 0x80) {
				throw new NfcTagInvalidDataException();
			}
			// Each reply must hold at least 192 bytes, or arraycopy throws.
			System.arraycopy(resp, 0, data, pos, 192);
			pos += 192;
		}
		// Offset 560 is 176 within the third reply (192 × 2 + 176), the same end position readDays
		// checks in its last reply.
		if (data[560] != 0x7F) {
			throw new NfcTagInvalidDataException();
		}
		// The final byte of all 576 must equal the wrapped sum of the other 575, so one bad byte
		// in any reply rejects the read.
		if (!verifyChecksum(data)) {
			throw new NfcTagInvalidDataException();
		}

		// Get serial number
		serial = hexToBytes(readAscii(data, 0, 10));
		ByteArrayUtil.toHexString(serial);

		// Get model name
		modelName = readAscii(data, 16, 16);

		// Get the Time stamp
		final Calendar timestampCal = parseDateTime(data, 33);
		timestamp = (Calendar) timestampCal.clone();

		// Get the day step count, create Pedometer Data List, and store data.
		records = new PedometerUw201NfcData[15];
		for (int i = 0; i < records.length; i++) {
			// Fifteen 32-byte records start at offset 32, the last ending at offset 506, inside
			// the 576 bytes; since parseRecord reads a date one byte past the record start, the
			// first record's date is the same one parsed into timestamp.
			records[i] = parseRecord(data, 32 + 32 * i);
		}
	}

	/**
	 * 歩数計が持つうちの数日間のデータをインスタンス変数に格納する
	 * @param days 1から8の範囲で指定する。
	 * 範囲外の引数を指定した場合は、{@link java.lang.IllegalArgumentException}の例外がスローされる。
	 * @throws NfcTagException 要求された処理の実行に失敗したときに投げられる例外です。
	 */
	@SuppressWarnings("null")
	public final void readDays(final int days) throws NfcTagException, IllegalArgumentException {
		// Byte 2 of the command carries days - 1, so the accepted range maps to 0 through 7.
		if ((days < 1) || (days > 8)) {
			throw new IllegalArgumentException();
		}

		final byte[] command = new byte[15];
		command[0] = (byte) 0x04;
		command[1] = (byte) 0x00;
		command[2] = (byte) (days - 1);
		command[3] = (byte) 0xFF;
		command[4] = (byte) 0x17;
		command[5] = (byte) 0x70;
		command[6] = (byte) 0x00;
		command[7] = (byte) 0xAA;
		writeTimestampBcd(command, 8);

		final int totalHours = days * 24;
		// One block per six hours plus one extra hour, rounded up: days = 2 gives 48 hours and (48
		// + 1 + 5) / 6 = 9 blocks, 1728 bytes.
		final int totalBlocks = (totalHours + 1 + (6 - 1)) / 6;

		// Read total bytes
		int pos = 0;
		byte[] resp;
		final byte[] data = new byte[192 * totalBlocks];
		for (int i = 0; i < totalBlocks; i++) {
			sendCommand(command);
			resp = readResponse();
			ByteArrayUtil.toHexString(resp);
			if (resp[0] == (byte) 0x80) {
				throw new NfcTagInvalidDataException();
			}
			System.arraycopy(resp, 0, data, pos, 192);
			pos += 192;
		}
		// The end marker sits at offset 176 of the last block; for 9 blocks that is 192 × 8 + 176
		// = 1712.
		if (data[192 * (totalBlocks - 1) + 176] != 0x7F) {
			throw new NfcTagInvalidDataException();
		}
		if (!verifyChecksum(data)) {
			throw new NfcTagInvalidDataException();
		}

		// Get serial number
		serial = hexToBytes(readAscii(data, 0, 10));
		ByteArrayUtil.toHexString(serial);

		// Get model name
		modelName = readAscii(data, 16, 16);

		// Get the Time stamp
		final Calendar timestampCal = parseDateTime(data, 33);
		timestamp = (Calendar) timestampCal.clone();

		// Get the day step count, create Pedometer Data List, and store data.
		records = new PedometerUw201NfcData[totalHours];
		// One 32-byte record per hour from offset 32; for 8 days the last of 192 records ends at
		// offset 6170, inside the 6336 bytes of 33 blocks.
		for (int i = 0; i < records.length; i++) {
			records[i] = parseRecord(data, 32 + 32 * i);
		}
	}

	/**
	 * 歩数計が持つうちの全てのヒストリーをインスタンス変数に格納する
	 * @param logs 10から91の範囲で記録されているログを取得する。
	 * 範囲外の引数を指定した場合は、{@link java.lang.IllegalArgumentException}の例外がスローされる。
	 * @throws NfcTagException 要求された処理の実行に失敗したときに投げられる例外です。
	 */
	@SuppressWarnings("null")
	public final void readHistory(final int logs) throws NfcTagException, IllegalArgumentException {
		if ((logs < 10) || (logs > 91)) {
			throw new IllegalArgumentException();
		}

		final byte[] command = new byte[15];
		command[0] = (byte) 0xB0;
		// The count minus one goes out as BCD, so logs = 30 sends 0x29; toBcd encodes two digits,
		// and the upper bound of 91 keeps the value at 90 or below.
		command[1] = (byte) toBcd(logs - 1);
		command[2] = (byte) 0x00;

		ByteArrayUtil.toHexString(command);

		// Slots are 16 bytes, 12 per 192-byte block; the code adds 2 + 1 to the count and rounds
		// up, so logs = 30 gives (33 + 11) / 12 = 3 blocks.
		final int blocks = ((logs + 2 + 1) + (12 - 1)) / 12;

		// Read total bytes
		int pos = 0;
		byte[] resp;
		final byte[] data = new byte[192 * blocks];
		for (int i = 0; i < blocks; i++) {
			sendCommand(command);
			resp = readResponse();
			ByteArrayUtil.toHexString(resp);
			// Here a reply is rejected only when its first and third bytes are both 0xFF, and no
			// end marker is checked.
			if ((resp[0] == (byte) 0xFF) && (resp[2] == (byte) 0xFF)) {
				throw new NfcTagInvalidDataException();
			}
			System.arraycopy(resp, 0, data, pos, 192);
			pos += 192;
		}
		if (!verifyChecksum(data)) {
			throw new NfcTagInvalidDataException();
		}

		// Get serial number
		serial = new byte[5];
		// The first five bytes are stored in reverse, so data[4] becomes serial[0].
		serial[0] = data[4];
		serial[1] = data[3];
		serial[2] = data[2];
		serial[3] = data[1];
		serial[4] = data[0];
		ByteArrayUtil.toHexString(serial);

		// Get extra information
		extraInfo = new byte[11];
		System.arraycopy(data, 5, extraInfo, 0, 11);
		ByteArrayUtil.toHexString(extraInfo);

		// Get settings
		age = data[16] & 0xFF;
		height = (100 * fromBcd(data[18])) + fromBcd(data[17]);
		// Steps are scaled by 100 and calories by 10: bytes 0x50 and 0x12 give 100 × (1200 + 50) =
		// 125000 steps.
		totalSteps = 100 * ((100 * fromBcd(data[20])) + fromBcd(data[19]));
		totalCalories = 10 * ((100 * fromBcd(data[22])) + fromBcd(data[21]));
		stride = data[29] & 0xFF;
		final int highByte = data[31] & 0x00FF;
		final int lowByte = data[30] & 0x00FF;
		// The goal is a 16-bit binary value, low byte first: bytes 0x10 and 0x27 give 0x2710 =
		// 10000.
		goal = highByte << 8 | lowByte;

		// Get the Time stamp
		final Calendar timestampCal = parseDateBcd(data, 23);
		// The BCD time at offsets 23 to 27 runs minute first, the layout parseDateBcd expects.
		timestamp = (Calendar) timestampCal.clone();

		// Count the valid records and store them
		int validHours = 0;
		// A first pass counts non-empty slots so records can be sized exactly; an empty slot
		// starts with 0xFF.
		for (int i = 0; i < logs; i++) {
			if (data[32 + 16 * i + 0] != (byte) 0xFF) {
				validHours++;
			}
		}
		records = new PedometerUw201NfcData[validHours];
		int n = 0;
		for (int i = 0; i < logs; i++) {
			int point = 0;
			final int daysAgo;
			final int totalHourWalkings;
			final int totalWalkings;
			final int totalHourRunnings;
			final int totalHourActivities;
			final int totalActivities;
			point = 32 + 16 * i;
			// An empty slot is skipped.
			if (data[point + 0] != (byte) 0xFF) {
				// Multi-byte BCD fields are read low pair first, so bytes 0x56, 0x34, 0x12 give
				// 123456; the fields at slot offsets 8 and 11 are then scaled by 100, and the one
				// at 14 is a two-byte BCD value also scaled by 100.
				daysAgo = (100 * fromBcd(data[point + 1])) + fromBcd(data[point + 0]);
				totalWalkings = (10000 * fromBcd(data[point + 4])) + (100 * fromBcd(data[point + 3])) + fromBcd(data[point + 2]);
				totalHourWalkings = (10000 * fromBcd(data[point + 7])) + (100 * fromBcd(data[point + 6])) + fromBcd(data[point + 5]);
				totalActivities = 100 * ((10000 * fromBcd(data[point + 10])) + (100 * fromBcd(data[point + 9])) + fromBcd(data[point + 8]));
				totalHourRunnings = 100 * ((10000 * fromBcd(data[point + 13])) + (100 * fromBcd(data[point + 12])) + fromBcd(data[point + 11]));
				totalHourActivities = 100 * ((100 * fromBcd(data[point + 15])) + fromBcd(data[point + 14]));
				// Each record gets its own clone moved back daysAgo days, so timestampCal keeps
				// the device time for later slots.
				final Calendar daysAgoCal = (Calendar) timestampCal.clone();
				daysAgoCal.add(Calendar.DATE, -daysAgo);
				// These slots carry no calories or distance, so -1 is passed for both.
				records[n++] = new PedometerUw201NfcData(daysAgoCal, totalWalkings, totalHourWalkings, totalHourRunnings, totalHourActivities, -1, totalActivities, -1);
			}
		}
	}

	/**
	 * 歩数計から15日分の日ごとのデータを取得し、インスタンス変数に格納する
	 * @throws NfcTagException 要求された処理の実行に失敗したときに投げられる例外です。
	 */
	public final void readSummary() throws NfcTagException {
		// Bytes 10 to 14 receive the current time in BCD and sendCommand appends the sum byte.
		final byte[] command = new byte[15];
		command[0] = (byte) 0xA0;
		command[1] = (byte) 0x00;
		command[2] = (byte) 0x00;
		command[3] = (byte) 0x01;
		command[4] = (byte) 0x30;
		command[5] = (byte) 0x00;
		command[6] = (byte) 0x60;
		command[7] = (byte) 0x00;
		command[8] = (byte) 0x70;
		command[9] = (byte) 0x01;
		writeTimestampBcd(command, 10);

		sendCommand(command);
		final byte[] resp = readResponse();
		// A single 12-block reply holds everything: its byte 15 must be zero and its last byte
		// must equal the wrapped sum of the rest.
		if (resp[0x0F] != 0x00) {
			throw new NfcTagInvalidDataException();
		}
		if (!verifyChecksum(resp)) {
			throw new NfcTagInvalidDataException();
		}

		// Get serial number
		serial = new byte[5];
		// Same reversed serial layout as readHistory.
		serial[0] = resp[4];
		serial[1] = resp[3];
		serial[2] = resp[2];
		serial[3] = resp[1];
		serial[4] = resp[0];

		// Get total steps slot
		totalSteps = 100 * ((100 * fromBcd(resp[6])) + fromBcd(resp[5]));
		totalCalories = 10 * ((100 * fromBcd(resp[8])) + fromBcd(resp[7]));
		// Stride and goal sit at offsets 181 to 183, just past the fifteenth record, which ends at
		// 16 + 11 × 14 + 10 = 180.
		stride = resp[181] & 0xFF;
		final int highByte = resp[183] & 0x00FF;
		final int lowByte = resp[182] & 0x00FF;
		goal = highByte << 8 | lowByte;
		// The BCD time at offsets 9 to 13 is both the stored timestamp and the date of the first
		// record.
		final Calendar timestampCal = parseDateBcd(resp, 9);
		timestamp = (Calendar) timestampCal.clone();

		// Parse and store
		int point = 0;
		records = new PedometerUw201NfcData[15];
		for (int i = 0; i < records.length; i++) {
			// Each 11-byte record holds three three-byte BCD values and one two-byte BCD value,
			// the last two scaled by 100; the trailing -1s stand for calories, active minutes and
			// distance.
			point = 16 + 11 * i;
			records[i] = new PedometerUw201NfcData(
				(Calendar) timestampCal.clone(),
				(10000 * fromBcd(resp[point + 2])) + (100 * fromBcd(resp[point + 1])) + fromBcd(resp[point + 0]),
				(10000 * fromBcd(resp[point + 5])) + (100 * fromBcd(resp[point + 4])) + fromBcd(resp[point + 3]),
				100 * ((10000 * fromBcd(resp[point + 8])) + (100 * fromBcd(resp[point + 7])) + fromBcd(resp[point + 6])),
				100 * ((100 * fromBcd(resp[point + 10])) + fromBcd(resp[point + 9])),
				-1, -1, -1);
			// Each record gets a clone before the calendar moves back a day, so record i is dated
			// i days before the device time; without the clone all records would share one
			// calendar.
			timestampCal.add(Calendar.DATE, -1);
		}
	}

	/**
	 * NFCアダプターから応答データを受信します。
	 * @return 歩数計からの応答データ
	 * @throws NfcTagException 要求された処理の実行に失敗したときに投げられる例外です。
	 */
	public final byte[] readResponse() throws NfcTagException {
		// The read loops copy 192 bytes from each reply, so they rely on 12 blocks yielding at
		// least that many.
		return readBlocks(12);
	}

	/**
	 * 歩数計にコマンドを送信する
	 * @param command コマンド
	 * @throws NfcTagException 要求された処理の実行に失敗したときに投げられる例外です。
	 */
	public final void sendCommand(final byte[] command) throws NfcTagException {
		// Rounds up to the next multiple of 16 while always leaving room for the sum byte: 15
		// bytes become 16, but 16 bytes become 32 so no command byte is overwritten.
		final int sz = ((command.length + 16) / 16) * 16;
		int acc = 0;
		final byte[] fullBlockData = new byte[sz];
		System.arraycopy(command, 0, fullBlockData, 0, command.length);
		// The low 8 bits of the sum of every byte but the last go into the last byte, the same
		// rule verifyChecksum applies to replies.
		for (int i = 0; i < fullBlockData.length - 1; i++) {
			acc += (fullBlockData[i] & 0xFF);
		}
		fullBlockData[fullBlockData.length - 1] = (byte) acc;
		writeBlocks(fullBlockData);
	}

	/**
	 * 印字可能なASCII文字が続く範囲を文字列として読み取ります。
	 * @param buffer 読み取り元のバイト列
	 * @param offset 読み取り開始位置
	 * @param length 読み取る最大の長さ
	 * @return 読み取った文字列
	 */
	public static String readAscii(final byte[] buffer, final int offset, final int length) {
		int i;
		// Stops at the first byte outside 0x20 to 0x7F, so a zero byte ends the string early; the
		// bytes are decoded with the platform default charset.
		for (i = 0; i < length; i++) {
			final int unsignedNum = (buffer[offset + i] & 0xFF);
			if ((unsignedNum < 0x20) || (unsignedNum > 0x7F)) {
				break;
			}
		}
		return new String(buffer, offset, i);
	}

	/**
	 * 末尾のバイトが、それより前のバイトの合計と一致するか検査します。
	 * @param data 末尾にチェックサムを含むバイト列
	 * @return バイト列が有効な場合{@code true}を返します。
	 */
	public static boolean verifyChecksum(final byte[] data) {
		byte acc = 0;
		// Adding into a byte wraps modulo 256, matching the truncated sum sendCommand writes; the
		// array needs at least one byte.
		for (int i = 0; i < data.length - 1; i++) {
			acc += data[i];
		}
		return acc == data[data.length - 1];
	}

	public static void writeTimestampBcd(final byte[] buffer, final int offset) {
		// Writes the current local time as five BCD bytes, minute first and two-digit year last,
		// the layout parseDateBcd reads back; the month is shifted from Calendar's 0-based value
		// to 1-based.
		final Calendar now = Calendar.getInstance();
		buffer[offset + 0x00] = toBcd(now.get(Calendar.MINUTE));
		buffer[offset + 0x01] = toBcd(now.get(Calendar.HOUR_OF_DAY));
		buffer[offset + 0x02] = toBcd(now.get(Calendar.DAY_OF_MONTH));
		buffer[offset + 0x03] = toBcd(now.get(Calendar.MONTH) + 1);
		buffer[offset + 0x04] = toBcd(now.get(Calendar.YEAR) % 100);
	}

	public static byte toBcd(final int value) {
		// Packs a value from 0 to 99 into two decimal nibbles: 45 becomes 4 × 16 + 5 = 0x45.
		return (byte) (((value / 10) * 16) + (value % 10));
	}

	public static int fromBcd(final byte value) {
		// Inverse of toBcd: 0x45 gives 4 × 10 + 5 = 45; masking with 0xF0 keeps the sign extension
		// of bytes above 0x7F out of the result.
		return (((value & 0xF0) / 16) * 10) + (value & 0x0F);
	}

	public static byte[] hexToBytes(final String hex) {
		// An odd length or any non-hex pair yields null rather than an exception; "0A1B" gives
		// {0x0A, 0x1B}.
		if ((hex.length() % 2) != 0) {
			return null;
		}
		try {
			final byte[] result = new byte[hex.length() / 2];
			for (int i = 0; i < result.length; i++) {
				result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
			}
			return result;
		} catch (final NumberFormatException e) {
			return null;
		}
	}

	public static Calendar parseDateTime(final byte[] data, final int offset) {
		// The fields are plain binary, not BCD: the year is the first byte times 100 plus the
		// second, the 1-based month is shifted to Calendar's 0-based form, and clear() leaves
		// milliseconds at zero.
		final Calendar timestampCal = Calendar.getInstance();
		timestampCal.clear();
		timestampCal.set(
			((data[offset + 0] & 0xFF) * 100) + (data[offset + 1] & 0xFF),
			(data[offset + 2] & 0xFF) - 1,
			(data[offset + 3] & 0xFF),
			(data[offset + 4] & 0xFF),
			(data[offset + 5] & 0xFF),
			(data[offset + 6] & 0xFF));
		return timestampCal;
	}

	public static Calendar parseDateBcd(final byte[] data, final int offset) {
		// The five BCD bytes are minute, hour, day, month and year within the 2000s; clear()
		// leaves seconds at zero.
		final Calendar timestampCal = Calendar.getInstance();
		timestampCal.clear();
		timestampCal.set(
			2000 + fromBcd(data[offset + 4]), fromBcd(data[offset + 3]) - 1,
			fromBcd(data[offset + 2]),
			fromBcd(data[offset + 1]),
			fromBcd(data[offset + 0]));
		return timestampCal;
	}

	public static PedometerUw201NfcData parseRecord(final byte[] data, final int off) {
		// The first byte of each record is skipped, the date follows in the parseDateTime layout,
		// and the counters are big-endian binary from offset 8.
		final Calendar cal = parseDateTime(data, off + 0x01);

		// Bytes 0x01, 0x02, 0x03 give 65536 + 512 + 3 = 66051.
		final int totalWalks = (data[off + 0x08] & 0xFF) * 256 * 256
			+ (data[off + 0x09] & 0xFF) * 256
			+ (data[off + 0x0A] & 0xFF);

		final int horizontalWalks = (data[off + 0x0B] & 0xFF) * 256 * 256
			+ (data[off + 0x0C] & 0xFF) * 256
			+ (data[off + 0x0D] & 0xFF);

		// This two-byte value and the three-byte values at offsets 0x13 and 0x16 are scaled by
		// 100.
		final int activeness = 100 * ((data[off + 0x0E] & 0xFF) * 256 + (data[off + 0x0F] & 0xFF));

		final int calories = (data[off + 0x10] & 0xFF) * 256 * 256
			+ (data[off + 0x11] & 0xFF) * 256
			+ (data[off + 0x12] & 0xFF);

		final int actMinutes = 100 * ((data[off + 0x13] & 0xFF) * 256 * 256
			+ (data[off + 0x14] & 0xFF) * 256
			+ (data[off + 0x15] & 0xFF));

		final int horizontalSteps = 100 * ((data[off + 0x16] & 0xFF) * 256 * 256
			+ (data[off + 0x17] & 0xFF) * 256
			+ (data[off + 0x18] & 0xFF));

		// A two-byte big-endian value, unscaled.
		final int distance = (data[off + 0x19] & 0xFF) * 256 + (data[off + 0x1A] & 0xFF);

		return new PedometerUw201NfcData(cal,
			totalWalks,
			horizontalWalks,
			horizontalSteps,
			activeness,
			calories,
			actMinutes,
			distance);
	}

	/* Parcelable implementation. */

	/**
	 * コンストラクタ
	 */
	public PedometerUw201Nfc(Parcel in) {
		// Fields must be read in exactly the order writeToParcel writes them; the int before the
		// timestamp says whether six calendar fields follow.
		super(in);
		records = in.createTypedArray(PedometerUw201NfcData.CREATOR);
		serial = in.createByteArray();
		modelName = in.readString();
		totalSteps = in.readInt();
		totalCalories = in.readInt();
		age = in.readInt();
		height = in.readInt();
		stride = in.readInt();
		goal = in.readInt();
		extraInfo =in.createByteArray();
		if (in.readInt() != 0) {
			final int year, month, dayOfMonth, hourOfDay, minute, second;
			year = in.readInt();
			month = in.readInt();
			dayOfMonth = in.readInt();
			hourOfDay = in.readInt();
			minute = in.readInt();
			second = in.readInt();
			timestamp = Calendar.getInstance();
			// clear() then set() rebuilds the time with zero milliseconds, so a round trip drops
			// sub-second precision.
			timestamp.clear();
			timestamp.set(year, month, dayOfMonth, hourOfDay, minute, second);
		} else {
			timestamp = null;
		}
	}

	/** @hide */
	public static final Parcelable.Creator<PedometerUw201Nfc> CREATOR = new Parcelable.Creator<PedometerUw201Nfc>() {
		@Override
	    public PedometerUw201Nfc createFromParcel(Parcel in) {
			return new PedometerUw201Nfc(in);
		}
		@Override
	    public PedometerUw201Nfc[] newArray(int size) {
			return new PedometerUw201Nfc[size];
		}
	};

	/** @hide */
	@Override
    public final void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeTypedArray(records, flags);
		dest.writeByteArray(serial);
		dest.writeString(modelName);
		dest.writeInt(totalSteps);
		dest.writeInt(totalCalories);
		dest.writeInt(age);
		dest.writeInt(height);
		dest.writeInt(stride);
		dest.writeInt(goal);
		dest.writeByteArray(extraInfo);
		// Only year through second is written, and the leading flag lets a null timestamp survive
		// the round trip.
		if (timestamp != null) {
			dest.writeInt(1);
			dest.writeInt(timestamp.get(Calendar.YEAR));
			dest.writeInt(timestamp.get(Calendar.MONTH));
			dest.writeInt(timestamp.get(Calendar.DAY_OF_MONTH));
			dest.writeInt(timestamp.get(Calendar.HOUR_OF_DAY));
			dest.writeInt(timestamp.get(Calendar.MINUTE));
			dest.writeInt(timestamp.get(Calendar.SECOND));
		} else {
			dest.writeInt(0);
		}
	}

}
