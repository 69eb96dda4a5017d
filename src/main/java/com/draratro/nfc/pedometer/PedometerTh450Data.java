/*
 * Holds one day of TH-450 activity, adding calories and climbed floors to the shared PedometerData
 * fields. It writes and restores itself through a Parcel with the superclass state ahead of the
 * two extra ints.
 */
package com.draratro.nfc.pedometer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * TH-450 の活動量データ
 * <br><br>
 * Date : Calendar 型
 */
public class PedometerTh450Data extends PedometerData {

    public final int calories;

    public final int floors;

    public PedometerTh450Data(Calendar date, int steps, int calories, int floors) {
        // The TH-450 history carries only steps, calories and floors, so the base class's three
        // other numeric slots are filled with -1.
        super(date, steps, -1, -1, -1);
        this.calories = calories;
        this.floors = floors;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(calories);
        out.writeInt(floors);
    }

    public static final Parcelable.Creator<PedometerTh450Data> CREATOR = new Parcelable.Creator<PedometerTh450Data>() {

        public PedometerTh450Data createFromParcel(Parcel in) {
            return new PedometerTh450Data(in);
        }

        public PedometerTh450Data[] newArray(int size) {
            return new PedometerTh450Data[size];
        }

    };

    /**
     * Reads back in writeToParcel's order: superclass state, calories, floors; changing one side
     * alone misaligns every later field.
     */
    public PedometerTh450Data(Parcel in) {
        super(in);
        calories = in.readInt();
        floors = in.readInt();
    }
}
