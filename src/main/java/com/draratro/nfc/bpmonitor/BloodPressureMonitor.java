package com.draratro.nfc.bpmonitor;

/**
 * <p>
 *     An interface that represents an blood pressure monitor.
 * </p>
 */
public interface BloodPressureMonitor {


}
