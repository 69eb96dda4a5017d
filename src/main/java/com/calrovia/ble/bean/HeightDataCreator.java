/*
 * Creator for HeightData. createFromParcel delegates to the Parcel constructor, and newArray
 * allocates an empty array of the given length.
 */
package com.calrovia.ble.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator of {@link HeightData}: reads one from a Parcel with its Parcel constructor.
 */
final class HeightDataCreator implements Parcelable.Creator<HeightData>
{
    @Override
    public HeightData createFromParcel(Parcel in)
    {
        return new HeightData(in);
    }

    @Override
    public HeightData[] newArray(int size)
    {
        return new HeightData[size];
    }
}
