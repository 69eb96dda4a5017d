/*
 * Extends a pulse oximeter reading with three extra int values and appends them to the parent's
 * Parcel layout. Writing and reading both handle the parent's fields before the three values.
 */
package com.draratro.nfc.pulseoximeter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class PulseOximeterZsNs05Data extends PulseOximeterData {
    public final int auxValue1;
    public final int auxValue2;
    public final int auxValue3;

    /**
     * Takes the timestamp first but hands it to the parent last, matching the parent's (spo2,
     * pulseRate, timestamp) order.
     */
    public PulseOximeterZsNs05Data(Calendar timestamp, int spo2Percentage, int pulseRatePerMinute, int auxValue1, int auxValue2, int auxValue3) {
        super(spo2Percentage, pulseRatePerMinute, timestamp);
        this.auxValue1 = auxValue1;
        this.auxValue2 = auxValue2;
        this.auxValue3 = auxValue3;
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.auxValue1);
        dest.writeInt(this.auxValue2);
        dest.writeInt(this.auxValue3);
    }

    public static final Parcelable.Creator<PulseOximeterZsNs05Data> CREATOR = new Parcelable.Creator<PulseOximeterZsNs05Data>() {
        public PulseOximeterZsNs05Data createFromParcel(Parcel in) {
            return new PulseOximeterZsNs05Data(in);
        }

        public PulseOximeterZsNs05Data[] newArray(int size) {
            return new PulseOximeterZsNs05Data[size];
        }
    };

    /**
     * super(in) consumes the parent's eight ints before the three extra values are read.
     */
    public PulseOximeterZsNs05Data(Parcel in) {
        super(in);
        this.auxValue1 = in.readInt();
        this.auxValue2 = in.readInt();
        this.auxValue3 = in.readInt();
    }
}
