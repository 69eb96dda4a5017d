/*
 * Declares an empty interface, with no members, for pulse oximeter types.
 */
package com.draratro.nfc.pulseoximeter;

public interface PulseOximeter {
}
