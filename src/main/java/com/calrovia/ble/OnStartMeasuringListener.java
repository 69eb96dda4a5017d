package com.calrovia.ble;

/** To receive which measurement will start */
public interface OnStartMeasuringListener {
}
