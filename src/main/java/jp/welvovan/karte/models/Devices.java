/*
 * A holder of one device name, exposed only through getName.
 */
package jp.welvovan.karte.models;

/**
 * One row of DevicesListAdapter: the device's name.
 */
public class Devices {
    private String name;

    public String getName() { return name; }
}
