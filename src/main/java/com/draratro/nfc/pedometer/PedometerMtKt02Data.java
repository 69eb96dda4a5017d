/*
 * Holds one pedometer record with steps, calories and three extra integers, and moves it through
 * Android Parcels with the extras appended after the base fields; the accessors expose the extras
 * under their own names.
 */
package com.draratro.nfc.pedometer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class PedometerMtKt02Data extends PedometerData
{
    public final int extra1;
    public final int extra2;
    public final int extra3;
    public static final Parcelable.Creator<PedometerMtKt02Data>
    CREATOR = new Parcelable.Creator<PedometerMtKt02Data>() {
        @Override
        public final PedometerMtKt02Data createFromParcel(Parcel parcel) {
            return new PedometerMtKt02Data(parcel);
        }
        @Override
        public final PedometerMtKt02Data[] newArray(int size) {
            return new PedometerMtKt02Data[size];
        }
    };
    
    /**
     * Passes -1 for aerobic steps and distance to the base class, so those base values carry no
     * reading; getDistance reads extra1 instead.
     */
    public PedometerMtKt02Data(Calendar calendar, final int steps, final int totalCalories, final int extra1, final int extra2, final int extra3) {
        super(calendar, steps, -1, totalCalories, -1);
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.extra3 = extra3;
    }
    
    @Override
    public final int describeContents() {
        return 0;
    }
    
    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.extra1);
        parcel.writeInt(this.extra2);
        parcel.writeInt(this.extra3);
    }
    
    /**
     * Must read the extras in the same order writeToParcel writes them, after the base fields.
     */
    public PedometerMtKt02Data(final Parcel parcel) {
        super(parcel);
        this.extra1 = parcel.readInt();
        this.extra2 = parcel.readInt();
        this.extra3 = parcel.readInt();
    }

    /**
     * Returns the inherited value2 field rather than a field of this class.
     */
    public int getTotalCalorie() { return value2; }
    /**
     * Comes from extra1, because records built by the Calendar constructor always have -1 as the
     * base distance.
     */
    public int getDistance() { return extra1; }
    public int getModintMin() { return extra2; }
}
