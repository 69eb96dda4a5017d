package jp.welvovan.karte.extensions

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.StepsRecord

/** The Health Connect permissions the app asks for: reading the steps. */
val permissions: Set<String> = setOf(HealthPermission.getReadPermission(StepsRecord::class))

/** The client of Health Connect (the Health Connect app, or the platform from Android 14 on). */
fun healthConnectClient(context: Context): HealthConnectClient = HealthConnectClient.getOrCreate(context)

/** The store page of the Health Connect app, to install or update it. */
fun healthConnectInstallIntent(context: Context): Intent =
    Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.healthdata&url=healthconnect%3A%2F%2Fonboarding"))
        .setPackage("com.android.vending")
        .putExtra("overlay", true)
        .putExtra("callerId", context.packageName)
