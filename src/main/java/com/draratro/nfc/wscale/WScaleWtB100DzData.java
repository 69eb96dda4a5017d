/*
 * Holds one reading from one scale model: the base reading's date, main value, three sub values
 * and status, plus four more ints. writeToParcel writes the base fields first and then appends
 * leadingValue and the three extra values. The parcel constructor reads them back in that same
 * order, so both sides must change together. CREATOR uses that constructor, so only this creator
 * brings back the extra fields.
 */
package com.draratro.nfc.wscale;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class WScaleWtB100DzData extends WeighingScaleData
{
    public static final Parcelable.Creator<WScaleWtB100DzData> CREATOR = new Parcelable.Creator<WScaleWtB100DzData>()
    {
        @Override
        public final WScaleWtB100DzData createFromParcel(Parcel parcel)
        {
            return new WScaleWtB100DzData(parcel);
        }

        @Override
        public final WScaleWtB100DzData[] newArray(int i)
        {
            return new WScaleWtB100DzData[i];
        }
    };
    public final int leadingValue;
    public final int firstExtraValue;
    public final int secondExtraValue;
    public final int thirdExtraValue;

    /**
     * Takes leadingValue first but hands the next four values to the base constructor with the
     * calendar moved to the front, so the two argument orders differ.
     */
    public WScaleWtB100DzData(int leadingValue, int mainValue, int firstSubValue, int secondSubValue, int thirdSubValue,
                              int firstExtraValue, int secondExtraValue, int thirdExtraValue, Calendar calendar)
    {
        super(calendar, mainValue, firstSubValue, secondSubValue, thirdSubValue);
        this.leadingValue = leadingValue;
        this.firstExtraValue = firstExtraValue;
        this.secondExtraValue = secondExtraValue;
        this.thirdExtraValue = thirdExtraValue;
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i)
    {
        super.writeToParcel(parcel, i);
        parcel.writeInt(leadingValue);
        parcel.writeInt(firstExtraValue);
        parcel.writeInt(secondExtraValue);
        parcel.writeInt(thirdExtraValue);
    }

    public WScaleWtB100DzData(Parcel parcel)
    {
        super(parcel);
        // These reads start just after the base status field, which is where super(parcel) leaves
        // the parcel position.
        leadingValue = parcel.readInt();
        firstExtraValue = parcel.readInt();
        secondExtraValue = parcel.readInt();
        thirdExtraValue = parcel.readInt();
    }
}
