package jp.welvovan.karte.devices.elecom

import com.calrovia.ble.bean.BloodPressureData
import com.calrovia.ble.bean.constant.DeviceConnectState
import com.calrovia.ble.bean.constant.DeviceType
import com.calrovia.ble.bean.constant.ManagerStatus
import com.calrovia.ble.bean.constant.ProtocolType
import java.util.Locale
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until the receive callback resumes it, and cancellation goes to
 * ReceiveDataCancelHandler. The order matters: leave DATA_RECEIVE, reset the measure device list,
 * register the paired device, then attach or start receiving.
 */
internal suspend fun receiveData(activity: ElecomActivity): List<BloodPressureData> {
    return suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation(ReceiveDataCancelHandler(activity))

        activity.bleManager.run {
            // The start step below proceeds only from FREE, so an existing DATA_RECEIVE state is
            // handled first with w().
            if (t() == ManagerStatus.DATA_RECEIVE) {
                w()
            }
        }

        // Clear the measure device list
        if (!activity.bleManager.a) {
            a8.a_2.o(a8.a_2.m(1, "failed to set measure device,uninitialize.."))
        } else {
            val manager = h8.a_2.q()
            synchronized(manager) {
                val message = "reset measure device list," + z8.a_2.g(null)
                a8.a_2.o(a8.a_2.n(com.calrovia.ble.a.c.a.a_2.Set_Measure_Device, null, message, null, true))
                val devices = manager.m
                // F() runs only for a non-empty list. The type list o is always replaced with an
                // empty one.
                if (devices != null && devices.size > 0) {
                    manager.F()
                    manager.m.clear()
                }
                manager.o = ArrayList()
            }
        }

        // Register the paired device as the measure device
        val device = activity.deviceInfo
        if (!activity.bleManager.a) {
            a8.a_2.o(a8.a_2.m(1, "failed to add measure device,uninitialize.."))
        } else {
            val manager = h8.a_2.q()
            synchronized(manager) {
                // One outcome per call: a null map, rejected device info, or success, which yields
                // null and logs nothing.
                val error = if (manager.m == null) {
                    "failed to add measure device,is null.."
                } else if (i8.b_2.x(device)) {
                    a8.a_2.o(a8.a_2.n(com.calrovia.ble.a.c.a.a_2.Add_Device, null, "add measure device" + device.c(), null, true))
                    val mac = device.macAddress
                    if (mac != null && mac.length > 0) {
                        // Upper-casing the MAC keeps the key built from it consistent however the
                        // MAC was reported.
                        device.macAddress = device.macAddress.uppercase(Locale.getDefault())
                    }
                    // Default key is type followed by broadcast ID, e.g. type "X" with ID "01"
                    // gives "X01".
                    var key = "${device.deviceType}${device.broadcastID}"
                    val upperMac = device.macAddress
                    if (upperMac != null && upperMac.length > 0) {
                        val protocol = device.protocolType
                        val knownProtocol = ProtocolType.A5.toString().equals(protocol, ignoreCase = true) ||
                            ProtocolType.WECHAT_PEDOMETER.toString().equals(protocol, ignoreCase = true) ||
                            ProtocolType.WECHAT_CALL_PEDOMETER.toString().equals(protocol, ignoreCase = true) ||
                            ProtocolType.WECHAT_WEIGHT_SCALE.toString().equals(protocol, ignoreCase = true) ||
                            ProtocolType.WECHAT_GLUCOSE_METER.toString().equals(protocol, ignoreCase = true) ||
                            ProtocolType.STANDARD.toString().equals(protocol, ignoreCase = true)
                        // Known or unspecified protocols are keyed by the MAC address
                        if (knownProtocol || protocol.isNullOrEmpty() ||
                            ProtocolType.UNKNOWN.toString().equals(protocol, ignoreCase = true)
                        ) {
                            // E.g. "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF". broadcastID is
                            // overwritten so it matches the map key.
                            key = device.macAddress.replace(":", "").uppercase(Locale.getDefault())
                            device.broadcastID = key
                        }
                    }
                    // Any earlier entry under the same key is replaced, so the key maps to this
                    // device only.
                    if (manager.m.containsKey(key)) {
                        manager.m.remove(key)
                    }
                    manager.m.put(key, device)
                    i8.b_2.r()
                    val typeName = device.deviceType
                    // A type name missing from j0 adds no type. UNKNOWN is never added, and each
                    // type is added at most once.
                    val type = if (typeName != null && i8.b_2.j0.containsKey(typeName)) {
                        i8.b_2.j0[typeName] as DeviceType?
                    } else {
                        null
                    }
                    synchronized(manager) {
                        if (type != null && type != DeviceType.UNKNOWN) {
                            val types = manager.o
                            if (types != null && !types.contains(type)) {
                                manager.o.add(type)
                            }
                        }
                    }
                    null
                } else {
                    "failed to add measure device,info error >>" + device.toString()
                }
                if (error != null) {
                    a8.a_2.o(a8.a_2.m(1, error))
                }
            }
        }

        val callback = ReceiveDataCallback(continuation)
        val macAddress = activity.deviceInfo.macAddress
        // Without initialisation or a non-empty MAC the state counts as UNKNOWN, which takes the
        // start path.
        val status = if (activity.bleManager.a && macAddress != null && macAddress.length != 0) {
            h8.a_2.q().p(macAddress)
        } else {
            DeviceConnectState.UNKNOWN
        }
        // Already connected: only the callback is swapped in, and no new receive service is
        // started.
        if (status == DeviceConnectState.CONNECTED_SUCCESS) {
            if (activity.bleManager.a) {
                val manager = h8.a_2.q()
                synchronized(manager) {
                    manager.q = callback
                }
            }
        } else {
            val bleManager = activity.bleManager
            synchronized(bleManager) {
                if (!bleManager.a) {
                    a8.a_2.o(a8.a_2.l(com.calrovia.ble.a.c.a.a_2.Warning_Message, null, "failed to start data syncing service,uninitialized...", null, true))
                } else {
                    val managerStatus = bleManager.t()
                    // Receiving starts only from FREE. Any other status just logs a warning.
                    if (managerStatus == ManagerStatus.FREE) {
                        a8.a_2.o(a8.a_2.n(com.calrovia.ble.a.c.a.a_2.Operating_Msg, null, "start data syncing service from app.", null, true))
                        val scanner = d8.a_2.q()
                        try {
                            // A running scan is stopped and its thread quit before switching to
                            // DATA_RECEIVE. Errors here are printed and ignored, so the start
                            // still goes ahead.
                            if (scanner.f != null || scanner.g != null) {
                                scanner.c()
                                val thread = scanner.c
                                if (thread != null) {
                                    thread.quitSafely()
                                    scanner.c = null
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        bleManager.v(ManagerStatus.DATA_RECEIVE, "start data receive service")
                        h8.a_2.q().u(callback)
                    } else {
                        a8.a_2.o(a8.a_2.l(com.calrovia.ble.a.c.a.a_2.Warning_Message, null, "failed to start data syncing service,manager status=" + managerStatus, null, true))
                    }
                }
            }
        }
    }
}
