/*
 * Creator for WeightData_A2. Reading goes through its Parcel constructor, which must consume
 * exactly what was written for the object.
 */
package com.calrovia.ble.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator of {@link WeightData_A2}: reads one from a Parcel with its Parcel constructor.
 */
final class WeightDataA2Creator implements Parcelable.Creator<WeightData_A2>
{
    @Override
    public WeightData_A2 createFromParcel(Parcel in)
    {
        return new WeightData_A2(in);
    }

    @Override
    public WeightData_A2[] newArray(int size)
    {
        return new WeightData_A2[size];
    }
}
