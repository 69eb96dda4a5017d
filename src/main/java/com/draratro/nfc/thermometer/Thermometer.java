/*
 * Declares an empty interface, with no members, for thermometer types.
 */
package com.draratro.nfc.thermometer;

public interface Thermometer {
}
