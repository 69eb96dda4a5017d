/*
 * Holds one pedometer record plus three extra integers and carries it across Android Parcels. The
 * extras are written after the base fields and read back in that same order, so the Parcel
 * constructor and writeToParcel must change together.
 */
package com.draratro.nfc.pedometer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class PedometerMi700Data extends PedometerData
{
    public final int extra1;
    public final int extra2;
    public final int extra3;
    public static final Parcelable.Creator<PedometerMi700Data>
    CREATOR = new Parcelable.Creator<PedometerMi700Data>() {
        @Override
        public final PedometerMi700Data createFromParcel(Parcel parcel) {
            return new PedometerMi700Data(parcel);
        }
        @Override
        public final PedometerMi700Data[] newArray(int size) {
            return new PedometerMi700Data[size];
        }
    };
    
    /**
     * Base values go to PedometerData unchanged, and extra1 to extra3 are stored as given, with no
     * range checks.
     */
    public PedometerMi700Data(final Calendar calendar, final int steps, final int aerobicSteps, final int totalCalories, final int distance, final int extra1, final int extra2, final int extra3) {
        super(calendar, steps, aerobicSteps, totalCalories, distance);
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
     * Reads the base fields first, then extra1, extra2 and extra3, mirroring writeToParcel;
     * reordering either side shifts every later value.
     */
    public PedometerMi700Data(final Parcel parcel) {
        super(parcel);
        this.extra1 = parcel.readInt();
        this.extra2 = parcel.readInt();
        this.extra3 = parcel.readInt();
    }
}
