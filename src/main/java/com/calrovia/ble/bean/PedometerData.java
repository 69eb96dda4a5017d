/*
 * Holds one pedometer record (step counts, exercise amount, calories, exercise time, distance,
 * sleep status, intensity and battery readings) tied to a device and user number, and implements
 * Parcelable to pass it between Android components. writeToParcel and the Parcel constructor
 * follow the same field sequence and primitive types, which the receiving side depends on because
 * a Parcel stores values by position. measureTime is the exception: it is set only by the
 * no-argument constructor and is never written to or read from the parcel.
 */
package com.calrovia.ble.bean;

import android.os.Parcel;
import android.os.Parcelable;


import java.util.Date;


/**
 * 计步数据
 * 
 */
public class PedometerData implements Parcelable
{

    /**
     * 设备SN
     */
    public String deviceSn;
    /**
     * 广播ID
     */
    public String broadcastId;
    /**
     * 日期
     */
    public String date;
    /**
     * 设备ID
     */
    public String deviceId;
    /**
     * 设备内置用户编号
     */
    public int userNo;
    /**
     * 步数
     */
    public int walkSteps;

    /**
     * 跑步步数
     */
    public int runSteps;

    /**
     * 运动量
     */
    public double examount;

    /**
     * 卡路里
     */
    public double calories;

    /**
     * 运行时间
     */
    public int exerciseTime;

    /**
     * 距离
     */
    public int distance;

    /**
     * 电量
     */
    public int battery;
    /**
     * 是否处于睡眠时间
     */
    public int sleepStatus;

    /**
     * 运动强度
     */
    public int intensityLevel;

    /**
     * 测量时间(UTC 时间戳)
     */
    public long utc;

    /**
     * 电池电压
     */
    public float batteryVoltage;

    /**
     * 电池百分比
     */
    public int batteryPercent;

    /**
     * 测量时间
     */
    public Date measureTime;
    
    /**
     * Stamps measureTime with the current time at construction; the Parcel constructor does not
     * call this one, so an unparceled instance has measureTime null.
     */
    public PedometerData() {
        measureTime = new Date();
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final String toString()
    {
        StringBuilder sb = new StringBuilder("PedometerData [");
        sb.append("deviceSn=").append(deviceSn);
        sb.append(", broadcastId=").append(broadcastId);
        sb.append(", date=").append(date);
        sb.append(", deviceId=").append(deviceId);
        sb.append(", userNo=").append(userNo);
        sb.append(", walkSteps=").append(walkSteps);
        sb.append(", runSteps=").append(runSteps);
        sb.append(", examount=").append(examount);
        sb.append(", calories=").append(calories);
        sb.append(", exerciseTime=").append(exerciseTime);
        sb.append(", distance=").append(distance);
        sb.append(", battery=").append(battery);
        sb.append(", sleepStatus=").append(sleepStatus);
        sb.append(", intensityLevel=").append(intensityLevel);
        sb.append(", utc=").append(utc);
        sb.append(", batteryVoltage=").append(batteryVoltage);
        sb.append(", measureTime=").append(measureTime);
        sb.append(", batteryPercent=");
        // batteryPercent comes last, after measureTime, and is passed with the closing bracket to
        // ToStringBuilderSimple.appendAndBuild, whose result is the returned string.
        return ToStringBuilderSimple.appendAndBuild(sb, batteryPercent, "]");
    }

    public static final Parcelable.Creator<PedometerData> CREATOR = new PedometerDataCreator();

    @Override
    public final void writeToParcel(Parcel in, int flags)
    {
        in.writeString(deviceSn);
        in.writeString(broadcastId);
        in.writeString(date);
        in.writeString(deviceId);
        in.writeInt(userNo);
        in.writeInt(walkSteps);
        in.writeInt(runSteps);

        in.writeDouble(examount);
        in.writeDouble(calories);
        in.writeInt(exerciseTime);

        in.writeInt(distance);
        in.writeInt(battery);
        in.writeInt(sleepStatus);

        in.writeInt(intensityLevel);
        in.writeLong(utc);
        in.writeFloat(batteryVoltage);

        // Last value written; any field added to the parcel must be appended here and read at the
        // matching point in the Parcel constructor.
        in.writeInt(batteryPercent);
    }

    /**
     * Reads the parcel in writeToParcel's order: four strings, three ints, two doubles, five ints,
     * the long utc, the float batteryVoltage, then batteryPercent. A type mismatch, such as
     * reading a double where an int was written, shifts every later field.
     */
    public PedometerData(Parcel in)
    {

        deviceSn = in.readString();
        broadcastId = in.readString();
        date = in.readString();
        deviceId = in.readString();
        userNo = in.readInt();
        walkSteps = in.readInt();
        runSteps = in.readInt();

        examount = in.readDouble();
        calories = in.readDouble();
        exerciseTime = in.readInt();

        distance = in.readInt();
        battery = in.readInt();
        sleepStatus = in.readInt();

        intensityLevel = in.readInt();
        utc = in.readLong();
        batteryVoltage = in.readFloat();

        batteryPercent = in.readInt();
    }

}
