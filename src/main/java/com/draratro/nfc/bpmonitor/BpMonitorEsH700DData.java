/*
 * Extends the base blood pressure record with systolic and diastolic averages, an optional
 * averaging time and the raw payload bytes, and sets the base mean pressure to -1. It parcels the
 * base fields first and then its own fields in a fixed order, which the Parcel constructor reads
 * back in the same sequence.
 */
package com.draratro.nfc.bpmonitor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * <p>
 *     A class that contains a blood pressure measurement record.<br/>
 *     This is subclass of {@link BloodPressureData}.
 * </p>
 */
public class BpMonitorEsH700DData extends BloodPressureData {

    public static final byte[] unsetPattern = {
        (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
        (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
        (byte) 0xff, (byte) 0xff,
        (byte) 0x00,
    };

    /** Time of the averaged data. (Optional) */
    public final Calendar averagedAt;
    /** Systolic pressure average */
    public final int systolicAverage;
    /** Diastolic pressure average */
    public final int diastolicAverage;
    /** Raw payload data. */
    public final byte[] rawPayload;

    public BpMonitorEsH700DData(Calendar measuredAt, int systolic, int diastolic, int pulse,
                    int systolicAverage, int diastolicAverage, Calendar averagedAt, byte[] rawBytes) {
        // 0xffffffff is -1 as an int, the value getMeanArterialPressure documents for a missing
        // mean pressure.
        super(measuredAt, systolic, diastolic, pulse, 0xffffffff);
        this.systolicAverage = systolicAverage;
        this.diastolicAverage = diastolicAverage;
        this.averagedAt = averagedAt;
        this.rawPayload = rawBytes;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(systolicAverage);
        dest.writeInt(diastolicAverage);
        // A leading 1 or 0 tells the reader whether six time fields follow, so a null averagedAt
        // costs a single int.
        if (averagedAt != null) {
            dest.writeInt(1);
            dest.writeInt(averagedAt.get(Calendar.YEAR));
            dest.writeInt(averagedAt.get(Calendar.MONTH));
            dest.writeInt(averagedAt.get(Calendar.DATE));
            dest.writeInt(averagedAt.get(Calendar.HOUR_OF_DAY));
            dest.writeInt(averagedAt.get(Calendar.MINUTE));
            dest.writeInt(averagedAt.get(Calendar.SECOND));
        } else {
            dest.writeInt(0);
        }
        // Null and empty payloads are both written as length 0 and come back as null. Otherwise
        // the explicit length comes before writeByteArray so the reader can allocate the array
        // that readByteArray fills.
        if (rawPayload != null && rawPayload.length > 0) {
            dest.writeInt(rawPayload.length);
            dest.writeByteArray(rawPayload);
        } else {
            dest.writeInt(0);
        }
    }

    public BpMonitorEsH700DData(Parcel in) {
        super(in);
        systolicAverage = in.readInt();
        diastolicAverage = in.readInt();
        if (in.readInt() != 0) {
            int averagedAtYear = in.readInt();
            int averagedAtMonth = in.readInt();
            int averagedAtDate = in.readInt();
            int averagedAtHourOfDay = in.readInt();
            int averagedAtMinute = in.readInt();
            int averagedAtSecond = in.readInt();

            // clear() zeroes every field first, so the rebuilt time has only year to second, with
            // milliseconds 0, in the reading side's default time zone; MONTH was written
            // zero-based and is set back unchanged.
            averagedAt = Calendar.getInstance();
            averagedAt.clear();
            averagedAt.set(averagedAtYear, averagedAtMonth, averagedAtDate,
                    averagedAtHourOfDay, averagedAtMinute, averagedAtSecond);
        } else {
            averagedAt = null;
        }
        final int dataLength = in.readInt();
        if (dataLength > 0) {
            rawPayload = new byte[dataLength];
            in.readByteArray(rawPayload);
        } else {
            rawPayload = null;
        }
    }

    /** A Parcelable creator implementation */
    public static final Parcelable.Creator<BpMonitorEsH700DData> CREATOR
            = new Parcelable.Creator<BpMonitorEsH700DData>() {
        @Override
        public BpMonitorEsH700DData createFromParcel(Parcel in) {
            return new BpMonitorEsH700DData(in);
        }

        @Override
        public BpMonitorEsH700DData[] newArray(int size) {
            return new BpMonitorEsH700DData[size];
        }
    };
}
