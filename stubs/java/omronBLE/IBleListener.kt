// Stands in for the listener interface of Omron's Bluetooth library (the library cannot be had here).
package omronBLE

import android.bluetooth.BluetoothDevice

interface IBleListener {
    fun setbyteData_Pulsemeter(data: ByteArray)
    fun setbyteData_Weing(data: ByteArray)
    fun setbyteData_Battery(data: ByteArray)
    fun onScanCompleted(device: BluetoothDevice?)
    fun setbyteData_WeightScale(data: ByteArray)
    fun getBoundState(boundSate: Int)
    fun setbyteData(data: ByteArray)
    fun onConnectionStateUpdated()
    fun onScanStarted()
    fun setbyteData_CurrentTime(data: ByteArray)

    abstract class Stub : IBleListener
}
