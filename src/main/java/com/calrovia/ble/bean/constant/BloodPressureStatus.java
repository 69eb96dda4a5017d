package com.calrovia.ble.bean.constant;

/**
 * Status of a blood pressure reading ({@link com.calrovia.ble.bean.BloodPressureData#status}).
 */
public enum BloodPressureStatus
{
}
