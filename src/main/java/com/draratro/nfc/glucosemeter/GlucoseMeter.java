/*
 * Empty interface with no members, so implementing it adds no behaviour.
 */
package com.draratro.nfc.glucosemeter;

public interface GlucoseMeter {}
