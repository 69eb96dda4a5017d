/*
 * Carries one height measurement with its device identifiers, user number, unit, battery and
 * status, and makes it Parcelable so it can be passed between Android components. The write and
 * read methods mirror each other field for field, and CREATOR is the entry point Android uses to
 * rebuild an instance.
 */
package com.calrovia.ble.bean;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * height data 
 *
 */
public class HeightData implements Parcelable
{

    /**
     * device sn
     */
    public String deviceSn;
    /**
     * broadcast id of scales    体秤广播ID
     */
    public String broadcastId;
    /**
     * date of measure
     */
    public String date;
    /**
     * device Id
     */
    public String deviceId;
    /**
     * user number on the device
     */
    public int userNo;
    /**
     * height value of measurements
     */
    public double height;
    /**
     * teh unit of height value 
     */
    public String unit;

    /**
     * Boxed, so it may be null; that is why it is parceled with writeValue and readValue rather
     * than writeInt.
     */
    public Integer battery;
    /**
     * the status of measurement
     */
    public int heightStatus;

    @Override
    public final String toString()
    {
        StringBuilder sb = new StringBuilder("HeightData [");
        sb.append("deviceSn=").append(deviceSn);
        sb.append(", broadcastId=").append(broadcastId);
        sb.append(", date=").append(date);
        sb.append(", deviceId=").append(deviceId);
        sb.append(", userNo=").append(userNo);
        sb.append(", height=").append(height);
        sb.append(", unit=").append(unit);
        sb.append(", battery=").append(battery);
        sb.append(", heightStatus=");
        return ToStringBuilderSimple.appendAndBuild(sb, heightStatus, "]");
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<HeightData> CREATOR = new HeightDataCreator();

    @Override
    public final void writeToParcel(Parcel in, int flags)
    {
        in.writeString(deviceSn);
        in.writeString(broadcastId);
        in.writeString(date);
        in.writeString(deviceId);

        in.writeInt(userNo);
        in.writeDouble(height);

        in.writeString(unit);
        // writeValue records a type tag before the number, so a null battery survives the round
        // trip, unlike the primitive writes around it.
        in.writeValue(battery);

        in.writeInt(heightStatus);
    }

    public HeightData(Parcel in)
    {
        deviceSn = in.readString();
        broadcastId = in.readString();
        date = in.readString();
        deviceId = in.readString();

        userNo = in.readInt();
        height = in.readDouble();

        unit = in.readString();
        // readValue returns Object, so the cast is needed; it yields null when null was written.
        battery = (Integer) in.readValue(Integer.class.getClassLoader());

        heightStatus = in.readInt();
    }

    public HeightData()
    {
    }

}
