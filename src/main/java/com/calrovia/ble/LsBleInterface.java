package com.calrovia.ble;

/** Bluetooth interface */
public abstract interface LsBleInterface 
{
}
