/*
 * Holds a timestamped scale reading: a main value, three sub values and a status code, which the
 * app can pass between components as a Parcelable. A parcel holds six date and time ints, then the
 * four values, then status, and the parcel constructor reads them back in that order. Subclasses
 * append their own fields after status, so this layout must not change without updating them.
 */
package com.draratro.nfc.wscale;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class WeighingScaleData implements Parcelable {
    /**
     * This creator builds only the base type, so fields that a subclass appended after status are
     * not read back through it.
     */
    public static final Parcelable.Creator<WeighingScaleData> CREATOR = new Parcelable.Creator<WeighingScaleData>() {
        @Override
        public final WeighingScaleData createFromParcel(Parcel parcel) {
            return new WeighingScaleData(parcel);
        }

        @Override
        public final WeighingScaleData[] newArray(int i) {
            return new WeighingScaleData[i];
        }
    };
    public final Calendar calendar;
    public final int mainValue;
    public final int firstSubValue;
    public final int secondSubValue;
    public final int thirdSubValue;
    /**
     * Mutable and 0 unless the status constructor or a parcel sets it; the five-value constructor
     * leaves it at 0.
     */
    public int status = 0;

    @Override
    public int describeContents() {
        return 0;
    }

    public WeighingScaleData(Calendar calendar, int mainValue, int firstSubValue, int secondSubValue, int thirdSubValue) {
        this.calendar = calendar;
        this.mainValue = mainValue;
        this.firstSubValue = firstSubValue;
        this.secondSubValue = secondSubValue;
        this.thirdSubValue = thirdSubValue;

    }

    /**
     * Status-only readings put -1 in all three sub values, which the getters below report as
     * "none".
     */
    public WeighingScaleData(Calendar calendar, int mainValue, int status) {

        this(calendar, mainValue, -1, -1, -1);
        this.status = status;
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // MONTH is zero-based. Milliseconds and time zone are not written, and a null calendar
        // throws NullPointerException.
        Calendar calendar = this.calendar;
        parcel.writeInt(calendar.get(Calendar.YEAR));
        parcel.writeInt(calendar.get(Calendar.MONTH));
        parcel.writeInt(calendar.get(Calendar.DAY_OF_MONTH));
        parcel.writeInt(calendar.get(Calendar.HOUR_OF_DAY));
        parcel.writeInt(calendar.get(Calendar.MINUTE));
        parcel.writeInt(calendar.get(Calendar.SECOND));
        parcel.writeInt(this.mainValue);
        parcel.writeInt(this.firstSubValue);
        parcel.writeInt(this.secondSubValue);
        parcel.writeInt(this.thirdSubValue);
        parcel.writeInt(this.status);
    }

    public WeighingScaleData(Parcel parcel) {
        int readInt = parcel.readInt();
        int readInt2 = parcel.readInt();
        int readInt3 = parcel.readInt();
        int readInt4 = parcel.readInt();
        int readInt5 = parcel.readInt();
        int readInt6 = parcel.readInt();
        // getInstance uses the reader's default time zone, so the written fields are read as local
        // time there.
        Calendar instance = Calendar.getInstance();
        // clear() zeroes every field, milliseconds included; without it the current time's
        // milliseconds would stay, so 12:34:56.789 comes back as exactly 12:34:56.000.
        instance.clear();
        // The month read here is the zero-based value the writer stored, so it goes into set()
        // unchanged.
        instance.set(readInt, readInt2, readInt3, readInt4, readInt5, readInt6);
        this.calendar = instance;
        this.mainValue = parcel.readInt();
        this.firstSubValue = parcel.readInt();
        this.secondSubValue = parcel.readInt();
        this.thirdSubValue = parcel.readInt();
        this.status = parcel.readInt();
    }

    public Calendar getDate() { return calendar; }
    /** In grams. */
    public int getWeight() { return mainValue; }
    /** In tenths; -1 when the device gives none (and so for the two below). */
    public int getBmi() { return firstSubValue; }
    public int getBodyFatRate() { return secondSubValue; }
    public int getBasalMetabolism() { return thirdSubValue; }
    /** 0: kg, the unit of the scales read here. */
    public int getUnits() { return 0; }
}
