/*
 * Holds one thermometer reading: a temperature, a mode, a status and an optional timestamp, moved
 * through an Android Parcel. A leading presence flag lets the timestamp be null. writeToParcel
 * emits the flag, and the Parcel constructor reads it to decide whether six date-time ints come
 * before the four int fields.
 */
package com.draratro.nfc.thermometer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class ThermometerData implements Parcelable {
    public final Calendar timestamp;
    public final int temperature;
    public final int reserved;
    public final int measurementMode;
    public final int measurementStatus;

    /**
     * reserved is always 0 from this constructor; only the Parcel constructor can give it another
     * value.
     */
    public ThermometerData(Calendar timestamp, int temperature, int measurementMode, int measurementStatus) {
        this.timestamp = timestamp;
        this.temperature = temperature;
        this.reserved = 0;
        this.measurementMode = measurementMode;
        this.measurementStatus = measurementStatus;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Writes 1 and then the year, zero-based month, day, hour, minute and second. A null
        // timestamp writes only 0, so the record is six ints shorter.
        if (this.timestamp != null) {
            dest.writeInt(1);
            dest.writeInt(this.timestamp.get(Calendar.YEAR));
            dest.writeInt(this.timestamp.get(Calendar.MONTH));
            dest.writeInt(this.timestamp.get(Calendar.DAY_OF_MONTH));
            dest.writeInt(this.timestamp.get(Calendar.HOUR_OF_DAY));
            dest.writeInt(this.timestamp.get(Calendar.MINUTE));
            dest.writeInt(this.timestamp.get(Calendar.SECOND));
        } else {
            dest.writeInt(0);
        }
        dest.writeInt(this.temperature);
        dest.writeInt(this.reserved);
        dest.writeInt(this.measurementMode);
        dest.writeInt(this.measurementStatus);
    }

    public static final Parcelable.Creator<ThermometerData> CREATOR = new Parcelable.Creator<ThermometerData>() {
        public ThermometerData createFromParcel(Parcel in) {
            return new ThermometerData(in);
        }

        public ThermometerData[] newArray(int size) {
            return new ThermometerData[size];
        }
    };

    public ThermometerData(Parcel in) {
        // Any non-zero flag counts as present. The read order must stay the same as in
        // writeToParcel, or every later field shifts.
        boolean hasTimestamp = (in.readInt() != 0);
        if (hasTimestamp) {
            int year = in.readInt();
            int month = in.readInt();
            int dayOfMonth = in.readInt();
            int hourOfDay = in.readInt();
            int minute = in.readInt();
            int second = in.readInt();
            Calendar cal = Calendar.getInstance();
            // clear() zeroes milliseconds and the other fields before set, so only the six written
            // values carry over.
            cal.clear();
            cal.set(year, month, dayOfMonth, hourOfDay, minute, second);
            this.timestamp = cal;
        } else {
            this.timestamp = null;
        }
        this.temperature = in.readInt();
        this.reserved = in.readInt();
        this.measurementMode = in.readInt();
        this.measurementStatus = in.readInt();
    }

    public Calendar getDate() { return timestamp; }
    /** 0: Celsius. */
    public int getUnit() { return 0; }
    public int getTemperature() { return temperature; }
    /**
     * getType exposes measurementMode, and getFlags exposes measurementStatus, under different
     * names.
     */
    public int getType() { return measurementMode; }
    public int getFlags() { return measurementStatus; }
}
