/*
 * Holds one day of MTN-210 activity on top of the shared PedometerData fields, adding calories and
 * distance. It round-trips through an Android Parcel by writing the superclass state first and
 * then the two extra ints.
 */
package com.draratro.nfc.pedometer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * MTN-210 の活動量データ
 * <br><br>
 * Date : Calendar 型
 */
public class PedometerMtn210Data extends PedometerData {

    public final int calories;

    public final int distance;

    public PedometerMtn210Data(Calendar date, int steps, int activeTime, int restTime, int calories, int distance) {
        // The MTN-210 supplies nothing for the base class's fifth argument, so -1 is passed, the
        // same marker the sibling classes use for values a device does not report.
        super(date, steps, activeTime, restTime, -1);
        this.calories = calories;
        this.distance = distance;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(calories);
        out.writeInt(distance);
    }

    public static final Parcelable.Creator<PedometerMtn210Data> CREATOR = new Parcelable.Creator<PedometerMtn210Data>() {

        public PedometerMtn210Data createFromParcel(Parcel in) {
            return new PedometerMtn210Data(in);
        }

        public PedometerMtn210Data[] newArray(int size) {
            return new PedometerMtn210Data[size];
        }

    };

    /**
     * Must read in the order writeToParcel writes: superclass fields, then calories, then
     * distance.
     */
    public PedometerMtn210Data(Parcel in) {
        super(in);
        calories = in.readInt();
        distance = in.readInt();
    }
}
