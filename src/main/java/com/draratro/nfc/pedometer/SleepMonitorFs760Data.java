/*
 * Holds a sleep record that extends PedometerData with deep sleep, light sleep and awake minute
 * counts. It carries the record through an Android Parcel by writing the parent's fields first and
 * then the three counts.
 */
package com.draratro.nfc.pedometer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class SleepMonitorFs760Data extends PedometerData {
    public final int deepSleepMinutes;
    public final int lightSleepMinutes;
    public final int awakeMinutes;

    /**
     * The total sleep minutes, start and end hours and alarm time go to the parent. The three
     * breakdown counts are set to -1 here and only get other values through the Parcel
     * constructor.
     */
    public SleepMonitorFs760Data(Calendar calendar, int totalSleepMinutes, int startHour, int endHour, int alarmTime) {
        super(calendar, totalSleepMinutes, startHour, endHour, alarmTime);
        this.deepSleepMinutes = -1;
        this.lightSleepMinutes = -1;
        this.awakeMinutes = -1;
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.deepSleepMinutes);
        dest.writeInt(this.lightSleepMinutes);
        dest.writeInt(this.awakeMinutes);
    }

    public static final Parcelable.Creator<SleepMonitorFs760Data> CREATOR = new Parcelable.Creator<SleepMonitorFs760Data>() {
        public SleepMonitorFs760Data createFromParcel(Parcel in) {
            return new SleepMonitorFs760Data(in);
        }

        public SleepMonitorFs760Data[] newArray(int size) {
            return new SleepMonitorFs760Data[size];
        }
    };

    /**
     * Reads in the same order writeToParcel writes: the parent's fields, then deep, light and
     * awake minutes.
     */
    public SleepMonitorFs760Data(Parcel in) {
        super(in);
        this.deepSleepMinutes = in.readInt();
        this.lightSleepMinutes = in.readInt();
        this.awakeMinutes = in.readInt();
    }
}
