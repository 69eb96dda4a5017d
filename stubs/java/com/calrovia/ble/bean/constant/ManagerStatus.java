// Stands in for the Calrovia BLE SDK (Elecom HCM-AS01), which cannot be had here: only what devices/elecom calls.
package com.calrovia.ble.bean.constant;

public enum ManagerStatus { FREE, DEVICE_SEARCH, DEVICE_PAIR, DATA_RECEIVE }
