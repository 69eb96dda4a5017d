/*
 * Creator for this package's PedometerData. Each createFromParcel call reads one record through
 * the Parcel constructor, and newArray's slots start as null.
 */
package com.calrovia.ble.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator of {@link PedometerData}: reads one from a Parcel with its Parcel constructor.
 */
final class PedometerDataCreator implements Parcelable.Creator<PedometerData>
{
    @Override
    public PedometerData createFromParcel(Parcel in)
    {
        return new PedometerData(in);
    }

    @Override
    public PedometerData[] newArray(int size)
    {
        return new PedometerData[size];
    }
}
