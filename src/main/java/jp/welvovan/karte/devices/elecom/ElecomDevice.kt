/*
 * Defines the two supported device models as parcelable singletons, so either can be written to a
 * Parcel, each supplying a fixed device ID and a display name.
 */
package jp.welvovan.karte.devices.elecom

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

internal sealed class ElecomDevice : Parcelable {
	@Parcelize object AS01 : ElecomDevice() {
		override val displayName: String get() = ""
		override val deviceId: String get() = "android.elecom.hcm-as01" // Do not change
	}

	@Parcelize object WS01 : ElecomDevice() {
		override val displayName: String get() = ""
		override val deviceId: String get() = "android.elecom.hcm-ws01" // Do not change
	}

	abstract val displayName: String
	abstract val deviceId: String
}
