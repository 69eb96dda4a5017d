/*
 * Declares a single no-argument callback, onFailed, for implementers to receive.
 */
package jp.welvovan.karte.interfaces;

public interface HttpDeviceInterface {
    void onFailed();
}
