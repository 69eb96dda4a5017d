package com.calrovia.ble;

/** Listener for device data reading */
public interface OnDeviceReadListener {
}
