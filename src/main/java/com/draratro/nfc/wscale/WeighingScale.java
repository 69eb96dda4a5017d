/*
 * Marker interface with no members, so implementing it requires nothing.
 */
package com.draratro.nfc.wscale;

public interface WeighingScale {
}
