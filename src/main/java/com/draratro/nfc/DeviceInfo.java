package com.draratro.nfc;

/**
 * exposes information about a device impl.
 */
public interface DeviceInfo
{
   /**
    * Gets the device address.
    */
   public String getDeviceAddress();

   /**
    * Gets the device name.
    */
   public String getDeviceName();
}
