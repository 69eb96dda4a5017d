/*
 * Extends a glucose reading with one extra flags int. writeToParcel appends extraFlags after the
 * base fields, so the Parcel constructor must let super(in) consume those nine ints before reading
 * it. sequenceNum is not written to the parcel, so an object rebuilt from one has it at 0.
 */
package com.draratro.nfc.glucosemeter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class GlucoseMeterMsFr201Data extends GlucoseData {
    public final int extraFlags;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel out, final int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(this.extraFlags);
    }

    public GlucoseMeterMsFr201Data(final Parcel in) {
        super(in);
        this.extraFlags = in.readInt();
    }

    public GlucoseMeterMsFr201Data(final Calendar timestamp, final int glucoseLevel, final int flags, final int extraFlags) {
        super(timestamp, glucoseLevel, flags);
        this.extraFlags = extraFlags;
    }

    public static final Parcelable.Creator<GlucoseMeterMsFr201Data> CREATOR = new Parcelable.Creator<GlucoseMeterMsFr201Data>() {
        @Override
        public final GlucoseMeterMsFr201Data createFromParcel(final Parcel in) {
            return new GlucoseMeterMsFr201Data(in);
        }

        @Override
        public final GlucoseMeterMsFr201Data[] newArray(final int size) {
            return new GlucoseMeterMsFr201Data[size];
        }
    };

    /** The meter's number of the reading. */
    public int sequenceNum;

    public int getSequenceNum() { return sequenceNum; }
}
