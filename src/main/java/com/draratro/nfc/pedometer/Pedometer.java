/*
 * Empty interface with no members, so implementing it adds no behaviour.
 */
package com.draratro.nfc.pedometer;

public interface Pedometer
{
}
