/*
 * Holds one pedometer record with two extra integers beyond the base fields and makes it
 * Parcelable; PedometerMtn200 builds these from tag reads, setting both extras to -1 on its BCD
 * read path.
 */
package com.draratro.nfc.pedometer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class PedometerMtn200Data extends PedometerData
{
    public final int extra1;
    public final int extra2;
    public static final Parcelable.Creator<PedometerMtn200Data>
    CREATOR = new Parcelable.Creator<PedometerMtn200Data>() {
        @Override
        public final PedometerMtn200Data createFromParcel(Parcel parcel) {
            return new PedometerMtn200Data(parcel);
        }
        @Override
        public final PedometerMtn200Data[] newArray(int size) {
            return new PedometerMtn200Data[size];
        }
    };
    
    /**
     * All five base values go to PedometerData, and the two extras are stored as given.
     */
    public PedometerMtn200Data(final Calendar calendar, final int steps, final int aerobicSteps, final int totalCalories, final int distance, final int extra1, final int extra2) {
        super(calendar, steps, aerobicSteps, totalCalories, distance);
        this.extra1 = extra1;
        this.extra2 = extra2;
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
    }
    
    /**
     * Reads base fields, then extra1 and extra2, in exactly the order writeToParcel writes them.
     */
    public PedometerMtn200Data(final Parcel parcel) {
        super(parcel);
        this.extra1 = parcel.readInt();
        this.extra2 = parcel.readInt();
    }
}
