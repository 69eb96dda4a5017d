/*
 * Room row for a device paired to a user. The composite key allows one row per userId and
 * macAddress.
 */
package jp.welvovan.karte.infra.db.entity

import androidx.annotation.Keep
import androidx.room.Entity

@Keep
@Entity(tableName = "LinkedDevice", primaryKeys = ["userId", "macAddress"])
data class LinkedDeviceEntity(
    val userId: Int,
    var deviceModel: String,
    var macAddress: String,
    var pairing: Int,
    var lastSeqNo: Int,
    var createAt: Long,
    var updateAt: Long
)
