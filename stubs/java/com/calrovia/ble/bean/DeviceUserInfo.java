// Stands in for the Calrovia BLE SDK (Elecom HCM-AS01), which cannot be had here: only what devices/elecom calls.
package com.calrovia.ble.bean;

/** One of the users a monitor keeps readings for: its number on the device and its name. */
public class DeviceUserInfo {
    public final int userNumber;
    public String userName;

    public DeviceUserInfo(int userNumber, String userName) {
        this.userNumber = userNumber;
        this.userName = userName;
    }
}
