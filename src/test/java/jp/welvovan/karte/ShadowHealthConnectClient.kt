/*
 * A Robolectric shadow for HealthConnectClient's companion object. getOrCreate, with or without a
 * provider package, hands back HealthConnectStandIn, and getSdkStatus always reports
 * SDK_AVAILABLE, so the app's availability checks pass and its calls reach that object.
 * isInAndroidSdk is false because the class comes from a library, not the platform.
 */
package jp.welvovan.karte

import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import healthconnect.HealthConnectStandIn
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Health Connect's client library reaches the stand-in service here instead of the device's. */
@Implements(className = "androidx.health.connect.client.HealthConnectClient\$Companion", isInAndroidSdk = false)
class ShadowHealthConnectClient {
    @Implementation
    fun getOrCreate(context: Context): HealthConnectClient = HealthConnectStandIn

    @Implementation
    fun getOrCreate(context: Context, providerPackageName: String): HealthConnectClient = HealthConnectStandIn

    @Implementation
    fun getSdkStatus(context: Context): Int = HealthConnectClient.SDK_AVAILABLE

    @Implementation
    fun getSdkStatus(context: Context, providerPackageName: String): Int = HealthConnectClient.SDK_AVAILABLE
}
