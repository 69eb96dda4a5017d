/*
 * Rebuilds a BloodPressureData from a Parcel through its Parcel constructor, which reads fields in
 * the order they were written; newArray returns an array of nulls.
 */
package com.calrovia.ble.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator of {@link BloodPressureData}: reads one from a Parcel with its Parcel constructor.
 */
final class BloodPressureDataCreator implements Parcelable.Creator<BloodPressureData>
{
    @Override
    public BloodPressureData createFromParcel(Parcel in)
    {
        return new BloodPressureData(in);
    }

    @Override
    public BloodPressureData[] newArray(int size)
    {
        return new BloodPressureData[size];
    }
}
