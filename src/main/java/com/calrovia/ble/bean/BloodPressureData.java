/*
 * Holds one blood pressure reading and its device identifiers as public fields, and makes it
 * Parcelable so it can pass between Android components. A Parcel stores values by position, not by
 * name, so writeToParcel and the Parcel constructor must handle the fields in exactly the same
 * sequence and with the same types. CREATOR rebuilds instances on the receiving side, and toString
 * gives a one-line dump of every field for logging.
 */
package com.calrovia.ble.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrovia.ble.bean.constant.BloodPressureStatus;

/**
 * 血压数据
 * 
 */
public class BloodPressureData implements Parcelable
{
    /**
     * 设备id
     */
    public String deviceId;
    /**
     * 设备SN
     */
    public String deviceSn;
    /**
     * 体秤广播ID
     */
    public String broadcastId;
    /**
     * 测量时间(UTC 时间戳)
     */
    public long utc;
    /**
     * 日期
     */
    public String date;
    /**
     * 收缩压
     */
    public float systolic;
    /**
     * 舒张压
     */
    public float diastolic;
    /**
     * 平均动脉压
     */
    public float meanArterialPressure;
    /**
     * 心率
     */
    public float pulseRate;

    /**
     * 用户ID
     */
    public int userId;

    /**
     * 单位
     */
    public String unit;

    /**
     * Parceled last through writeSerializable, so its type must stay Serializable; the Parcel
     * constructor casts the object it reads back to BloodPressureStatus.
     */
    public BloodPressureStatus status;

    public int battery;

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final String toString()
    {
        StringBuilder sb = new StringBuilder("BloodPressureData [");
        sb.append("deviceId=").append(deviceId);
        sb.append(", deviceSn=").append(deviceSn);
        sb.append(", broadcastId=").append(broadcastId);
        sb.append(", utc=").append(utc);
        sb.append(", date=").append(date);
        sb.append(", systolic=").append(systolic);
        sb.append(", diastolic=").append(diastolic);
        sb.append(", meanArterialPressure=").append(meanArterialPressure);
        sb.append(", pulseRate=").append(pulseRate);
        sb.append(", userId =").append(userId);
        sb.append(", unit =").append(unit);
        sb.append(", status =").append(status);
        sb.append(", battery=");
        return ToStringBuilderSimple.appendAndBuild(sb, battery, "]");
    }

    /**
     * Android looks up this static field by the name CREATOR when unparceling, so it must stay
     * public, static and named exactly so.
     */
    public static final Parcelable.Creator<BloodPressureData> CREATOR = new BloodPressureDataCreator();

    @Override
    public final void writeToParcel(Parcel in, int flags)
    {
        in.writeString(deviceId);
        in.writeString(deviceSn);
        in.writeString(broadcastId);
        in.writeString(date);
        in.writeInt(userId);
        in.writeFloat(systolic);

        in.writeFloat(diastolic);
        in.writeFloat(pulseRate);

        in.writeFloat(meanArterialPressure);
        // utc is written after meanArterialPressure, not in declaration order; the constructor
        // below reads it at the same point, so both sides must change together.
        in.writeLong(utc);

        in.writeString(unit);
        in.writeInt(battery);
        in.writeSerializable(status);
    }

    /**
     * Reads fields in the order writeToParcel wrote them: four strings, userId, four floats, utc,
     * unit, battery, then status. Swapping any two reads silently shifts every later value.
     */
    public BloodPressureData(Parcel in)
    {
        deviceId = in.readString();
        deviceSn = in.readString();
        broadcastId = in.readString();
        date = in.readString();
        userId = in.readInt();
        systolic = in.readFloat();

        diastolic = in.readFloat();
        pulseRate = in.readFloat();

        meanArterialPressure = in.readFloat();
        utc = in.readLong();

        unit = in.readString();
        battery = in.readInt();
        status = (BloodPressureStatus) in.readSerializable();
    }

    public BloodPressureData()
    {
    }
}
