/*
 * Holds one glucose reading (timestamp, level, status and flags) and lets Android pass it between
 * components as a Parcelable. writeToParcel flattens the timestamp into six ints from year to
 * second, then writes level, status and flags. The Parcel constructor reads the same nine ints in
 * the same order and rebuilds the Calendar, so milliseconds are dropped and the rebuilt time uses
 * the default time zone. CREATOR is what the Parcel framework calls to run that constructor.
 */
package com.draratro.nfc.glucosemeter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class GlucoseData implements Parcelable {
    public final Calendar timestamp;

    public final int glucoseLevel;
    /**
     * The Calendar constructor sets this to 0, so a non-zero value comes only from a parcel or a
     * direct assignment.
     */
    public int status = 0;
    public int flags = 0;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // Write order must match the Parcel constructor, and timestamp must be non-null.
        final Calendar cal = this.timestamp;
        out.writeInt(cal.get(Calendar.YEAR));
        out.writeInt(cal.get(Calendar.MONTH));
        out.writeInt(cal.get(Calendar.DAY_OF_MONTH));
        out.writeInt(cal.get(Calendar.HOUR_OF_DAY));
        out.writeInt(cal.get(Calendar.MINUTE));
        out.writeInt(cal.get(Calendar.SECOND));

        out.writeInt(this.glucoseLevel);
        out.writeInt(this.status);
        out.writeInt(this.flags);
    }

    public GlucoseData(final Parcel in) {
        final int y = in.readInt();
        final int m = in.readInt();
        final int d = in.readInt();
        final int hh = in.readInt();
        final int mm = in.readInt();
        final int ss = in.readInt();

        this.timestamp = Calendar.getInstance();
        // clear() wipes what getInstance() filled from the current time, milliseconds included, so
        // the result is exactly the six parceled values.
        this.timestamp.clear();
        this.timestamp.set(y, m, d, hh, mm, ss);

        this.glucoseLevel = in.readInt();
        this.status = in.readInt();
        this.flags = in.readInt();
    }

    public GlucoseData(final Calendar timestamp, final int glucoseLevel, final int flags) {
        this.timestamp = timestamp;
        this.glucoseLevel = glucoseLevel;
        this.status = 0;
        this.flags = flags;
    }

    public static final Parcelable.Creator<GlucoseData> CREATOR = new Parcelable.Creator<GlucoseData>() {
        @Override
        public final GlucoseData createFromParcel(final Parcel in) {
            return new GlucoseData(in);
        }

        @Override
        public final GlucoseData[] newArray(final int size) {
            return new GlucoseData[size];
        }
    };

    public Calendar getDate() { return timestamp; }
    /** In thousandths of the unit. */
    public int getBloodGlucose() { return glucoseLevel; }
    /** 0: mg/dL, the unit of the meters read here. */
    public int getUnit() { return 0; }
    public int getFlags() { return flags; }
}
