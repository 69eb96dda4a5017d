package jp.welvovan.karte.devices.elecom

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import com.calrovia.ble.bean.LsDeviceInfo
import com.calrovia.ble.bean.constant.BroadcastType
import com.calrovia.ble.bean.constant.DeviceType
import com.calrovia.ble.bean.constant.DeviceUnit
import com.calrovia.ble.bean.constant.ManagerStatus
import com.calrovia.ble.bean.constant.ProtocolType
import com.calrovia.ble.bean.constant.ScanMode
import java.util.LinkedList
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.suspendCancellableCoroutine

class ScanAndPairCoroutine(private val activity: ElecomActivity){
    //region public methods
    suspend fun scanAndPair() {
        val scannedDevice = suspendCancellableCoroutine<LsDeviceInfo?> { continuation ->
            continuation.invokeOnCancellation(ScanElecomDeviceOnCancel(activity))
            val mgr = activity.bleManager

            // デバイスをスキャンする前にデバイスからデータを受け取らないようにStopする
            val status = mgr.t()
            if (ManagerStatus.DATA_RECEIVE == status) {
                mgr.w()
            }

            val mListener = StartPairingScanListener(activity, continuation)
            val deviceTypeFilter = listOf(DeviceType.SPHYGMOMANOMETER) // 血圧計のType
            val broadcastType = BroadcastType.ALL

            // normal scan for pairing a new device
            if (!mgr.a) {
                a8.a_2.o(
                    a8.a_2.m(
                        1, "failed to search device,no initialize..."
                    )
                )
            } else {
                val managerStatus = mgr.t()
                if (managerStatus != ManagerStatus.FREE) {
                    a8.a_2.o(
                        a8.a_2.l(
                            com.calrovia.ble.a.c.a.a_2.Warning_Message,
                            null,
                            "failed to search device,status error=" + managerStatus,
                            null,
                            true
                        )
                    )
                } else if (!mgr.p()) {
                    a8.a_2.o(
                        a8.a_2.m(1, "failed to search device,bluetooth unavailable...")
                    )
                } else {
                    // free->DeviceScan
                    mgr.v(
                        ManagerStatus.DEVICE_SEARCH,
                        "search device"
                    )
                    val scanMgr = g8.a_2.q()
                    synchronized(scanMgr) {
                        if (scanMgr.h != ManagerStatus.FREE) {
                            a8.a_2.o(
                                a8.a_2.m(1, "failed to scan ble device,status error >> " + scanMgr.h)
                            )
                        } else {
                            scanMgr.h = ManagerStatus.DEVICE_SEARCH
                            scanMgr.g = mListener

                            // 接続中・ペアリング済みのデバイスは名前とアドレスを読むだけ
                            val connectedDevices = u8.a_2.q().G()
                            if (connectedDevices != null && connectedDevices.size > 0) {
                                for (connectedDevice in connectedDevices) {
                                    if (connectedDevice != null && connectedDevice.address != null) {
                                        connectedDevice.name
                                        synchronized(scanMgr) {}
                                        connectedDevice.name
                                        connectedDevice.address
                                    }
                                }
                            }
                            val bluetoothHelper = u8.a_2.q()
                            val bondedDevices: Set<BluetoothDevice?>? = synchronized(bluetoothHelper) {
                                val adapter: BluetoothAdapter? = bluetoothHelper.d
                                if (adapter != null) {
                                    try {
                                        adapter.bondedDevices
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        null
                                    }
                                } else {
                                    null
                                }
                            }
                            if (bondedDevices != null && bondedDevices.size > 0) {
                                for (bondedDevice in bondedDevices) {
                                    if (bondedDevice != null) {
                                        bondedDevice.name
                                        synchronized(scanMgr) {}
                                    }
                                }
                            }

                            scanMgr.s(
                                broadcastType,
                                deviceTypeFilter
                            )

                            var searchType = ScanMode.SCAN_FOR_NORMAL
                            scanMgr.t(searchType, null)
                        }
                    }
                }
            }
        }
        pairDevice(scannedDevice)
    }

    private suspend fun pairDevice(device: LsDeviceInfo?) {
        suspendCancellableCoroutine<Unit> { continuation ->
            val pairingFinished = Ref.BooleanRef()
            val pairingSessionRef = Ref.ObjectRef<PairingSession>()
            continuation.invokeOnCancellation(StartPairingOnCancel(activity, device, pairingSessionRef))
            val mgr = activity.bleManager
            val pairingCallback =
                StartPairingCallback(pairingFinished, activity, continuation, pairingSessionRef, device)
            if (null == device) {
                a8.a_2.o(
                    a8.a_2.l(
                        com.calrovia.ble.a.c.a.a_2.Warning_Message,
                        null,
                        "failed to pairing with invalid device obj...",
                        null,
                        true
                    )
                )
                pairingCallback.b(device, 7)

            } else if (!mgr.a) {
                a8.a_2.o(
                    a8.a_2.l(
                        com.calrovia.ble.a.c.a.a_2.Warning_Message,
                        null,
                        "failed to pairing device,no initialize...",
                        null,
                        true
                    )
                )
                pairingCallback.b(device, -1)

            } else {
                val managerStatus = mgr.t()
                if (managerStatus != ManagerStatus.FREE) {
                    a8.a_2.o(
                        a8.a_2.l(
                            com.calrovia.ble.a.c.a.a_2.Warning_Message,
                            null,
                            "failed to pairing device,status error=" + managerStatus,
                            null,
                            true
                        )
                    )
                    pairingCallback.b(device, 6)
                } else if (!mgr.p()) {
                    a8.a_2.o(
                        a8.a_2.l(
                            com.calrovia.ble.a.c.a.a_2.Warning_Message,
                            null,
                            "failed to pairing device,bluetooth unavailable...",
                            null,
                            true
                        )
                    )
                    pairingCallback.b(device, 5)

                } else {
                    // free->DevicePair
                    mgr.v(
                        ManagerStatus.DEVICE_PAIR,
                        "pairing device"
                    )
                    val deviceMacNotice = h0.a_2.a(StringBuilder("pairing with device=["), device.n, "")
                    a8.a_2.o(
                        a8.a_2.l(com.calrovia.ble.a.c.a.a_2.Operating_Msg, device.n, deviceMacNotice, null, true)
                    )

                    var pairingSuccess = false
                    // MACアドレスを大文字に揃える
                    val mac = device.n
                    device.n = if (mac != null && mac.length != 0) mac.uppercase(Locale.getDefault()) else mac
                    val unitName = device.g
                    val isUnitNotice: Boolean = device.l
                    run pairing@{
                        if (!isUnitNotice) {
                            val isUnitDevice = unitName != null
                                    && (DeviceUnit.KPA.toString().equals(unitName, ignoreCase = true)
                                    || DeviceUnit.MMHG.toString()
                                .equals(unitName, ignoreCase = true))
                            if (!isUnitDevice) {
                                // プロトコルスタックの手順でペアリングする
                                val pairingPerformer = d8.a_2.q()
                                if (device.n != null && device.f != null) {
                                    val error: String
                                    if (pairingPerformer.e != ManagerStatus.FREE) {
                                        error = "failed to send pairing device request,status error >> " + pairingPerformer.e
                                    } else {
                                        pairingPerformer.s(ManagerStatus.DEVICE_PAIR, "pairing ble device")
                                        pairingPerformer.w()
                                        val steps = n8.c_2.e(device)
                                        if (steps != null) {
                                            if (pairingPerformer.u(device.n) == null) {
                                                val key = z8.a_2.f(device.n)
                                                if (key != null) {
                                                    val callbacks = pairingPerformer.g
                                                    if (callbacks != null) {
                                                        if (callbacks.containsKey(key)) {
                                                            pairingPerformer.g.remove(key)
                                                        }
                                                        pairingPerformer.g.put(key, pairingCallback)
                                                    }
                                                }
                                                i8.c_2.p()
                                                val context = pairingPerformer.a
                                                // プロトコルに応じたハンドラを作る
                                                val handler: o8.a_2 =
                                                    if (ProtocolType.A5.toString().equals(device.I, ignoreCase = true)) {
                                                        p8.g_2(device.n, device, context)
                                                    } else if (ProtocolType.A6.toString().equals(device.I, ignoreCase = true)) {
                                                        com.calrovia.ble.b.e.b.a_2(device.n, device, context)
                                                    } else {
                                                        p8.a_2(device.n, device, context)
                                                    }
                                                pairingPerformer.t(device.n, handler)
                                                handler.g(pairingPerformer.h)
                                                handler.b(device.n, steps, com.calrovia.ble.a.a_2.PAIRING)
                                                pairingSuccess = true
                                                return@pairing
                                            }
                                            a8.a_2.o(
                                                a8.a_2.m(1, "failed to send pairing device request,repeat the pairing error...")
                                            )
                                            pairingCallback.b(device, -1)
                                            return@pairing
                                        }
                                        error = "failed to send pairing device request,protocol stack error..."
                                    }
                                    a8.a_2.o(a8.a_2.m(1, error))
                                } else {
                                    a8.a_2.o(a8.a_2.m(1, "failed to send pairing device request,info error"))
                                }
                                pairingCallback.b(null, -1)
                                return@pairing
                            }
                        }

                        val pairingPerformer = d8.a_2.q()
                        if (device.n != null && device.f != null) {
                            if (pairingPerformer.e != ManagerStatus.FREE) {
                                a8.a_2.o(
                                    a8.a_2.m(1, "failed to send pairing device request,status error >> " + pairingPerformer.e)
                                )
                            } else {
                                pairingPerformer.s(ManagerStatus.DEVICE_PAIR, "pairing ble device")
                                pairingPerformer.w()
                                val steps: LinkedList<n8.a_2>? = if (isUnitNotice) {
                                    val list = LinkedList<n8.a_2>()
                                    val connect = n8.a_2(com.calrovia.ble.b.d.c_2.CONNECT_DEVICE, null)
                                    val readDeviceInfo = n8.a_2(com.calrovia.ble.b.d.c_2.READ_DEVICE_INFO, null)
                                    val setNotify = n8.a_2(com.calrovia.ble.b.d.c_2.SET_NOTIFY_FOR_CHARACTERISTICS, null)
                                    val receivePassword = n8.a_2(com.calrovia.ble.b.d.c_2.RECEIVE_PASSWORD, null)
                                    val deleteUserRecord = n8.a_2(
                                        com.calrovia.ble.b.d.c_2.WRITE_DELETE_USER_RECORD,
                                        byteArrayOf(86, 0)
                                    )
                                    val waitForDisconnect = n8.a_2(com.calrovia.ble.b.d.c_2.WAITING_FOR_DISCONNECT, null)
                                    n8.b_2.a(list, connect, readDeviceInfo, setNotify, receivePassword)
                                    list.add(deleteUserRecord)
                                    list.add(waitForDisconnect)
                                    list
                                } else if (unitName != null && unitName.length > 0) {
                                    val list = LinkedList<n8.a_2>()
                                    val connect = n8.a_2(com.calrovia.ble.b.d.c_2.CONNECT_DEVICE, null)
                                    val readDeviceInfo = n8.a_2(com.calrovia.ble.b.d.c_2.READ_DEVICE_INFO, null)
                                    val setNotify = n8.a_2(com.calrovia.ble.b.d.c_2.SET_NOTIFY_FOR_CHARACTERISTICS, null)
                                    val receivePassword = n8.a_2(com.calrovia.ble.b.d.c_2.RECEIVE_PASSWORD, null)
                                    val writeDeviceUnit = n8.a_2(com.calrovia.ble.b.d.c_2.WRITE_DEVICE_UNIT, null)
                                    val waitForDisconnect = n8.a_2(com.calrovia.ble.b.d.c_2.WAITING_FOR_DISCONNECT, null)
                                    n8.b_2.a(list, connect, readDeviceInfo, setNotify, receivePassword)
                                    list.add(writeDeviceUnit)
                                    list.add(waitForDisconnect)
                                    list
                                } else {
                                    null
                                }
                                if (pairingPerformer.u(device.n) == null) {
                                    val key = z8.a_2.f(device.n)
                                    if (key != null) {
                                        val callbacks = pairingPerformer.g
                                        if (callbacks != null) {
                                            if (callbacks.containsKey(key)) {
                                                pairingPerformer.g.remove(key)
                                            }
                                            pairingPerformer.g.put(key, pairingCallback)
                                        }
                                    }
                                    val handler = p8.a_2(device.n, device, pairingPerformer.a)
                                    pairingPerformer.t(device.n, handler)
                                    handler.C = pairingPerformer.h
                                    handler.b(device.n, steps, com.calrovia.ble.a.a_2.PAIRING)
                                    pairingSuccess = true
                                } else {
                                    a8.a_2.o(
                                        a8.a_2.m(1, "failed to send pairing device request,repeat the pairing error...")
                                    )
                                }
                            }
                        } else {
                            a8.a_2.o(a8.a_2.m(1, "failed to send pairing device request,info error"))
                        }
                    }

                    if (!pairingSuccess) {
                        val error =
                            h0.a_2.a(StringBuilder("failed to pairing, device=["), device.n, "")
                        a8.a_2.o(
                            a8.a_2.l(com.calrovia.ble.a.c.a.a_2.Operating_Msg, device.n, error, null, true)
                        )
                        mgr.v(
                            ManagerStatus.FREE,
                            "failed to pairing device"
                        )
                    }
                }
            }
        }
    }
    //endregion
}
