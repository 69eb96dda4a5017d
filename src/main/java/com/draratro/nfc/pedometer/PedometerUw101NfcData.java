/*
 * Holds one day of UW-101 activity, passing steps, active time, calories and rest time to
 * PedometerData and keeping distance here. It is carried across a Parcel with distance written
 * after the superclass state.
 */
package com.draratro.nfc.pedometer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * UW-101 の活動量データ
 * <br><br>
 * Date : Calendar 型
 */
public class PedometerUw101NfcData extends PedometerData {

    public final int distance;

    public PedometerUw101NfcData(Calendar date, int steps, int activeTime, int calories, int restTime, int distance) {
        // Calories goes to the base class as its fourth argument and restTime as its fifth,
        // whereas the MTN-210 class passes restTime fourth.
        super(date, steps, activeTime, calories, restTime);
        this.distance = distance;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(distance);
    }

    public static final Parcelable.Creator<PedometerUw101NfcData> CREATOR = new Parcelable.Creator<PedometerUw101NfcData>() {

        public PedometerUw101NfcData createFromParcel(Parcel in) {
            return new PedometerUw101NfcData(in);
        }

        public PedometerUw101NfcData[] newArray(int size) {
            return new PedometerUw101NfcData[size];
        }
    };

    /**
     * Must mirror writeToParcel: superclass fields first, distance last.
     */
    public PedometerUw101NfcData(Parcel in) {
        super(in);
        distance = in.readInt();
    }
}
