/*
 * Reads a pedometer's totals and daily records through an NFC tag and makes the result Parcelable.
 * readRecords writes a 16-byte request holding the current time in BCD plus a sum byte. It reads
 * the reply with readBlocks(12) and decodes a device id, running totals, the device's last-update
 * time and 15 daily records, newest first. writeToParcel appends these fields after the superclass
 * data, and the Parcel constructor reads them back in that order. Before either fills them, the
 * totals are -1 and getDeviceName returns null.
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

public class PedometerEx950 extends NfcDynamicTag implements Pedometer, DeviceInfo
{
    public static final byte[] requestFrame = new byte[] { (byte) 0x00, (byte) 0x15, 0x00, 0x00, 0x01, 0x12 };
    public PedometerData[] dailyRecords;
    public byte[] deviceId;
    public int totalSteps = -1;
    public int totalDistance = -1;
    public Calendar lastUpdate;

    public PedometerEx950(final NfcDynamicTag tag)
    {
        super(tag);
    }

    public final void readRecords() throws NfcTagException
    {
        // Bytes 1 to 5 stay zero; a sum byte is appended below to make the 16 bytes that are
        // written.
        byte[] requestCommand = new byte[15];
        requestCommand[0] = (byte) 0xA0;
        requestCommand[6] = (byte) 0x60;
        requestCommand[7] = (byte) 0x00;
        requestCommand[8] = (byte) 0x60;
        requestCommand[9] = (byte) 0x00;
        // Current time, BCD encoded
        final Calendar now = Calendar.getInstance();
        final int mi = now.get(Calendar.MINUTE);
        // Each two-digit value is packed as BCD, with tens in the high nibble: minute 47 gives
        // 4*16+7 = 0x47.
        requestCommand[10] = (byte) (mi / 10 * 16 + mi % 10);
        final int ho = now.get(Calendar.HOUR_OF_DAY);
        requestCommand[11] = (byte) (ho / 10 * 16 + ho % 10);
        final int da = now.get(Calendar.DATE);
        requestCommand[12] = (byte) (da / 10 * 16 + da % 10);
        final int mo = now.get(Calendar.MONTH) + 1;
        requestCommand[13] = (byte) (mo / 10 * 16 + mo % 10);
        final int yr = now.get(Calendar.YEAR) % 100;
        requestCommand[14] = (byte) (yr / 10 * 16 + yr % 10);
        final byte[] request = requestCommand;
        // convert runs before the sum is taken, so the sum byte covers request as it stands after
        // that call.
        ByteArrayUtil.convert(request);
        // Last byte is the 8-bit sum of the first 15 bytes
        final byte[] b3 = new byte[16];
        System.arraycopy(request, 0, b3, 0, 15);
        // Byte addition wraps modulo 256: the first bytes give 0xA0+0x60+0x60 = 0x160, kept as
        // 0x60.
        byte ls = 0;
        for (int i = 0; i < 15; ++i)
        {
            ls += (byte) (request[i] & 255);
        }
        b3[15] = ls;
        requestCommand = b3;
        super.writeBlocks(requestCommand);
        final byte[] buf = super.readBlocks(12);
        ByteArrayUtil.convert(buf);
        // A non-zero byte 15 rejects the reply before any field is assigned, so a failed read
        // leaves the previous values in place.
        if (buf[15] != 0)
        {
            throw new NfcTagInvalidDataException();
        }
        // The id is reply bytes 0 to 4 in reverse order.
        this.deviceId = new byte[5];
        this.deviceId[0] = buf[4];
        this.deviceId[1] = buf[3];
        this.deviceId[2] = buf[2];
        this.deviceId[3] = buf[1];
        this.deviceId[4] = buf[0];
        // Bytes 5 and 6 are BCD pairs, low pair first: 0x34,0x12 gives 34+12*100 = 1234, then
        // *1000 gives 1234000.
        this.totalSteps = bcdToInt(buf[5]) + bcdToInt(buf[6]) * 100;
        this.totalSteps *= 1000;
        this.totalDistance = bcdToInt(buf[7]) + bcdToInt(buf[8]) * 100;
        this.totalDistance *= 10;
        final Calendar lastUpdate = Calendar.getInstance();
        lastUpdate.clear();
        // Bytes 9 to 13 hold minute, hour, day, month and two-digit year. The month is made
        // zero-based, the year is put in the 2000s, and seconds stay 0 from clear().
        lastUpdate.set(bcdToInt(buf[13]) + 2000, bcdToInt(buf[12]) - 1, bcdToInt(buf[11]), bcdToInt(buf[10]), bcdToInt(buf[9]));
        // The field gets a clone because the local calendar is shifted and cleared below.
        this.lastUpdate = (Calendar) lastUpdate.clone();
        // Readings before 2:00 count toward the previous day
        if (lastUpdate.get(Calendar.HOUR_OF_DAY) < 2)
        {
            lastUpdate.add(Calendar.DATE, -1);
        }
        final int year = lastUpdate.get(Calendar.YEAR);
        final int month = lastUpdate.get(Calendar.MONTH);
        final int day = lastUpdate.get(Calendar.DATE);
        // Re-setting only the date after clear() puts each record's date at midnight.
        lastUpdate.clear();
        lastUpdate.set(year, month, day);
        this.dailyRecords = new PedometerData[15];
        for (int ix = 0; ix < this.dailyRecords.length; ++ix)
        {
            // Records are 11 bytes each from offset 16, so the last one ends at 16+14*11+10 = 180
            // and buf must hold at least 181 bytes.
            final int base = 16 + ix * 11;
            final int steps = bcdToInt(buf[base + 0]) + bcdToInt(buf[base + 1]) * 100 + bcdToInt(buf[base + 2]) * 10000;
            final int distance = bcdToInt(buf[base + 3]) + bcdToInt(buf[base + 4]) * 100 + bcdToInt(buf[base + 5]) * 10000;
            final int energy = (bcdToInt(buf[base + 6]) + bcdToInt(buf[base + 7]) * 100 + bcdToInt(buf[base + 8]) * 10000) * 100;
            final int time = (bcdToInt(buf[base + 9]) + bcdToInt(buf[base + 10]) * 100) * 100;
            // Each record gets its own clone before the calendar steps back a day, so record 0 is
            // the latest day and record 14 is fourteen days earlier.
            this.dailyRecords[ix] = new PedometerData((Calendar) lastUpdate.clone(), steps, distance, energy, time);
            lastUpdate.add(Calendar.DATE, -1);
        }
    }

    @Override
    public final String getDeviceName()
    {
        String string;
        if (this.deviceId != null)
        {
            string = ByteArrayUtil.convert(this.deviceId);
        }
        else
        {
            string = null;
        }
        return string;
    }

    @Override
    public final String getDeviceAddress()
    {
        return "EX-950";
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeTypedArray(this.dailyRecords, flags);
        dest.writeByteArray(this.deviceId);
        dest.writeInt(this.totalSteps);
        dest.writeInt(this.totalDistance);
        // A 1 or 0 flag comes before the six date fields so the reader knows whether to read them.
        if (this.lastUpdate != null)
        {
            dest.writeInt(1);
            dest.writeInt(this.lastUpdate.get(Calendar.YEAR));
            dest.writeInt(this.lastUpdate.get(Calendar.MONTH));
            dest.writeInt(this.lastUpdate.get(Calendar.DATE));
            dest.writeInt(this.lastUpdate.get(Calendar.HOUR_OF_DAY));
            dest.writeInt(this.lastUpdate.get(Calendar.MINUTE));
            dest.writeInt(this.lastUpdate.get(Calendar.SECOND));
        }
        else
        {
            dest.writeInt(0);
        }
    }

    public PedometerEx950(final Parcel in)
    {
        super(in);
        this.dailyRecords = in.createTypedArray(PedometerData.CREATOR);
        this.deviceId = in.createByteArray();
        this.totalSteps = in.readInt();
        this.totalDistance = in.readInt();
        if (in.readInt() != 0)
        {
            final int y = in.readInt();
            final int m = in.readInt();
            final int d = in.readInt();
            final int h = in.readInt();
            final int min = in.readInt();
            final int s = in.readInt();
            this.lastUpdate = Calendar.getInstance();
            this.lastUpdate.clear();
            this.lastUpdate.set(y, m, d, h, min, s);
        }
        else
        {
            this.lastUpdate = null;
        }
    }

    public static final Parcelable.Creator<PedometerEx950> CREATOR = new Parcelable.Creator<PedometerEx950>()
    {
        public PedometerEx950 createFromParcel(final Parcel source)
        {
            return new PedometerEx950(source);
        }

        public PedometerEx950[] newArray(final int size)
        {
            return new PedometerEx950[size];
        }
    };

    /**
     * The high nibble gives tens and the low nibble units, so 0x47 gives 47. Nibbles above 9 are
     * not rejected: 0x1A gives 20.
     */
    public static int bcdToInt(final byte n)
    {
        final int d = (n & 255) / 16;
        final int md = n & 15;
        return d * 10 + md;
    }
}
