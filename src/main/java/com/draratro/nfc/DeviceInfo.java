package com.draratro.nfc;

/**
 * exposes information about a device impl.
 */
public interface DeviceInfo
{
   /**
    * Gets the device id.
    */
   public String getDeviceId();

   /**
    * Gets the device name.
    */
   public String getDeviceName();
}
