/*
 * Exception with no message or cause, so a pairing failure is recognised by its type alone.
 */
package jp.welvovan.karte.devices.elecom

internal class PairingErrorException : Exception()
