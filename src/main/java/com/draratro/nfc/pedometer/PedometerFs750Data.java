/*
 * Parcelable pedometer record that adds its own step count, distance and calorie fields to the
 * base PedometerData. The Parcel constructor must read these three values in the same order
 * writeToParcel writes them, after the superclass data.
 */
package com.draratro.nfc.pedometer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class PedometerFs750Data extends PedometerData {
    public final int calories;
    public final int distance;
    public final int stepCount;

    @Override
    public final int describeContents() {
        return 0;
    }

    public PedometerFs750Data(Calendar calendar, int steps, int aerobicSteps, int calorieValue, int distanceValue) {
        super(calendar, steps, aerobicSteps, calorieValue, distanceValue);
        // The values passed in go only to the superclass, so a record built this way always has
        // these three own fields at -1.
        this.stepCount = -1;
        this.distance = -1;
        this.calories = -1;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.stepCount);
        parcel.writeInt(this.distance);
        parcel.writeInt(this.calories);
    }

    /**
     * Reads the superclass data first, then stepCount, distance and calories, matching
     * writeToParcel; changing the order on one side only would shift every later value.
     */
    public PedometerFs750Data(Parcel parcel) {
        super(parcel);
        this.stepCount = parcel.readInt();
        this.distance = parcel.readInt();
        this.calories = parcel.readInt();
    }

    public static final Parcelable.Creator<PedometerFs750Data> CREATOR = new Parcelable.Creator<PedometerFs750Data>() {
        @Override
        public PedometerFs750Data createFromParcel(Parcel parcel) {
            return new PedometerFs750Data(parcel);
        }

        @Override
        public PedometerFs750Data[] newArray(int size) {
            return new PedometerFs750Data[size];
        }
    };
}
