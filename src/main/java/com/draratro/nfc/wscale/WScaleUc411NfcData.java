/*
 * Extends a weighing-scale reading with fat mass, muscle mass, bone mass and the record's user
 * index. These are carried through an Android Parcel after the parent's fields.
 */
package com.draratro.nfc.wscale;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class WScaleUc411NfcData extends WeighingScaleData {
    public final int fatMass;
    public final int muscleMass;
    public final int boneMass;
    public final int userIndex;

    /**
     * Takes userIndex first and calendar last, and passes calendar, weight, bmi, fat percentage
     * and resting metabolism to the parent in the parent's order. Values are stored as given, so
     * -1 placeholders pass through unchanged.
     */
    public WScaleUc411NfcData(int userIndex, int weight, int bmi, int fatPercentage, int restingMetabolism, int fatMass,
                              int muscleMass, int boneMass, Calendar calendar) {
        super(calendar, weight, bmi, fatPercentage, restingMetabolism);
        this.fatMass = fatMass;
        this.muscleMass = muscleMass;
        this.boneMass = boneMass;
        this.userIndex = userIndex;
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.fatMass);
        dest.writeInt(this.muscleMass);
        dest.writeInt(this.boneMass);
        dest.writeInt(this.userIndex);
    }

    public static final Parcelable.Creator<WScaleUc411NfcData> CREATOR = new Parcelable.Creator<WScaleUc411NfcData>() {
        public WScaleUc411NfcData createFromParcel(Parcel in) {
            return new WScaleUc411NfcData(in);
        }

        public WScaleUc411NfcData[] newArray(int size) {
            return new WScaleUc411NfcData[size];
        }
    };

    /**
     * Reads the four extra ints in the same order writeToParcel appends them.
     */
    public WScaleUc411NfcData(Parcel in) {
        super(in);
        this.fatMass = in.readInt();
        this.muscleMass = in.readInt();
        this.boneMass = in.readInt();
        this.userIndex = in.readInt();
    }
}
