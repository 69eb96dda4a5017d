/*
 * Daily pedometer record that extends PedometerData with three extra integer fields and makes them
 * Parcelable. The extras are written after the superclass fields, and the Parcel constructor reads
 * them back in the same order after super(parcel), so both sides must change together.
 */
package com.draratro.nfc.pedometer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class PedometerFs700Data extends PedometerData {

    public final int extraFirst;
    public final int extraSecond;
    public final int extraThird;

    /**
     * PedometerFs700.readSummary passes -1 for all three extras, and readRecords passes -1 for the
     * first and third.
     */
    public PedometerFs700Data(final Calendar timestamp, final int steps,
            final int calories, final int distance,
            final int sleep,
            final int extraFirst, final int extraSecond, final int extraThird) {

        super(timestamp, steps, calories, distance, sleep);

        this.extraFirst = extraFirst;
        this.extraSecond = extraSecond;
        this.extraThird = extraThird;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        super.writeToParcel(parcel, flags);

        parcel.writeInt(extraFirst);
        parcel.writeInt(extraSecond);
        parcel.writeInt(extraThird);
    }

    /**
     * Used by PedometerFs700 to rebuild its records array through createTypedArray.
     */
    public static final Parcelable.Creator<PedometerFs700Data> CREATOR
        = new Parcelable.Creator<PedometerFs700Data>() {

            @Override
            public PedometerFs700Data createFromParcel(final Parcel in) {
                return new PedometerFs700Data(in);
            }

            @Override
            public PedometerFs700Data[] newArray(final int size) {
                return new PedometerFs700Data[size];
            }
    };

    public PedometerFs700Data(final Parcel parcel) {
        super(parcel);

        extraFirst = parcel.readInt();
        extraSecond = parcel.readInt();
        extraThird = parcel.readInt();
    }
}
