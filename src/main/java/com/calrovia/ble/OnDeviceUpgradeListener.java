package com.calrovia.ble;

/** Listener for device upgrading */
public interface OnDeviceUpgradeListener {
}
