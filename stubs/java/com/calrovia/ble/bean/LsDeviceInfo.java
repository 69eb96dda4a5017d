// Stands in for the Calrovia BLE SDK (Elecom HCM-AS01), which cannot be had here: only what devices/elecom calls.
package com.calrovia.ble.bean;

/** A monitor as a scan finds it and a pairing completes it. */
public class LsDeviceInfo {
    public String deviceId;
    public String broadcastID;
    public String macAddress;
    public String deviceType;
    public String deviceName;
    public String protocolType;
    public String password;
    public String firmwareVersion;
}
