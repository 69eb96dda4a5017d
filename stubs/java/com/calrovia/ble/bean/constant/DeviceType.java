// Stands in for the Calrovia BLE SDK (Elecom HCM-AS01), which cannot be had here: only what devices/elecom calls.
package com.calrovia.ble.bean.constant;

public enum DeviceType { UNKNOWN, SPHYGMOMANOMETER }
