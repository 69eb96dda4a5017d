/*
 * Immutable pedometer record that can also travel in a Parcel. writeToParcel writes the timestamp
 * as six ints, followed by steps and value1 to value3. The Parcel constructor reads the same ten
 * ints in the same order into a freshly cleared Calendar in the default time zone. Milliseconds
 * and the original zone are not written, so they do not survive the trip.
 */
package com.draratro.nfc.pedometer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * One pedometer record: its time, the step count and three values whose meaning depends on the
 * device that read it (-1 where the device has none). Parcels carry the timestamp to the second.
 */
public class PedometerData implements Parcelable {
    public final Calendar timestamp;

    public final int steps;
    public final int value1;
    public final int value2;
    public final int value3;

    public PedometerData(final Calendar timestamp, final int steps, final int value1, final int value2, final int value3) {
        this.timestamp = timestamp;
        this.steps = steps;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        final Calendar cal = this.timestamp;
        out.writeInt(cal.get(Calendar.YEAR));
        // MONTH is zero-based and goes out and comes back raw through set(), so no +1 or -1
        // belongs on either side.
        out.writeInt(cal.get(Calendar.MONTH));
        out.writeInt(cal.get(Calendar.DAY_OF_MONTH));
        out.writeInt(cal.get(Calendar.HOUR_OF_DAY));
        out.writeInt(cal.get(Calendar.MINUTE));
        out.writeInt(cal.get(Calendar.SECOND));

        out.writeInt(this.steps);
        out.writeInt(this.value1);
        out.writeInt(this.value2);
        out.writeInt(this.value3);
    }

    public PedometerData(final Parcel in) {
        final int y = in.readInt();
        final int m = in.readInt();
        final int d = in.readInt();
        final int hh = in.readInt();
        final int mm = in.readInt();
        final int ss = in.readInt();

        this.timestamp = Calendar.getInstance();
        // clear() zeroes every field, so the rebuilt time has 0 milliseconds instead of the
        // current time's. A record at 10:15:30.250 comes back as 10:15:30.000.
        this.timestamp.clear();
        this.timestamp.set(y, m, d, hh, mm, ss);

        // Reads must follow writeToParcel's order exactly. A Parcel has no field names, so
        // swapping two reads silently swaps the values.
        this.steps = in.readInt();
        this.value1 = in.readInt();
        this.value2 = in.readInt();
        this.value3 = in.readInt();
    }

    public static final Parcelable.Creator<PedometerData> CREATOR = new Parcelable.Creator<PedometerData>() {
        @Override
        public final PedometerData createFromParcel(final Parcel in) {
            return new PedometerData(in);
        }

        @Override
        public final PedometerData[] newArray(final int size) {
            return new PedometerData[size];
        }
    };

    /**
     * Returns the stored Calendar itself. A caller that changes it changes this record, since
     * final only fixes the reference.
     */
    public Calendar getDate() { return timestamp; }
    public int getStep() { return steps; }
    /** -1 when the device gives none. */
    public int getActiveStep() { return value1; }
    public int getCalorie() { return value2; }
    public int getEx() { return value3; }
}
