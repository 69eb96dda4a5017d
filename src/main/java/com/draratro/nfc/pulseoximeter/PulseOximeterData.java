/*
 * Holds one pulse oximeter reading: an SpO2 value, a pulse rate and a timestamp. It moves through
 * an Android Parcel as six date-time ints followed by the two readings, and the getters return the
 * stored fields unchanged.
 */
package com.draratro.nfc.pulseoximeter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class PulseOximeterData implements Parcelable {
    public final Calendar timestamp;
    public final int spo2;
    public final int pulseRate;

    public PulseOximeterData(int spo2, int pulseRate, Calendar timestamp) {
        this.timestamp = timestamp;
        this.spo2 = spo2;
        this.pulseRate = pulseRate;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The timestamp must be non-null here. The month is written as Calendar's zero-based value and
     * restored as is, and milliseconds and time zone are not written.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.timestamp.get(Calendar.YEAR));
        dest.writeInt(this.timestamp.get(Calendar.MONTH));
        dest.writeInt(this.timestamp.get(Calendar.DAY_OF_MONTH));
        dest.writeInt(this.timestamp.get(Calendar.HOUR_OF_DAY));
        dest.writeInt(this.timestamp.get(Calendar.MINUTE));
        dest.writeInt(this.timestamp.get(Calendar.SECOND));
        dest.writeInt(this.spo2);
        dest.writeInt(this.pulseRate);
    }

    public static final Parcelable.Creator<PulseOximeterData> CREATOR = new Parcelable.Creator<PulseOximeterData>() {
        public PulseOximeterData createFromParcel(Parcel in) {
            return new PulseOximeterData(in);
        }

        public PulseOximeterData[] newArray(int size) {
            return new PulseOximeterData[size];
        }
    };

    /**
     * Must read in the order writeToParcel writes. clear() zeroes every field first, so the
     * rebuilt timestamp has zero milliseconds and takes the default time zone of
     * Calendar.getInstance().
     */
    public PulseOximeterData(Parcel in) {
        this.timestamp = Calendar.getInstance();
        this.timestamp.clear();
        this.timestamp.set(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
        this.spo2 = in.readInt();
        this.pulseRate = in.readInt();
    }

    public Calendar getDate() { return timestamp; }
    public int getSpO2() { return spo2; }
    public int getPulseRate() { return pulseRate; }
}
