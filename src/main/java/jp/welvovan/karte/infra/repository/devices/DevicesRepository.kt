/*
 * Declares link and unlink calls for a customer's device; Void means no response body is read.
 */
package jp.welvovan.karte.infra.repository.devices

import retrofit2.Call

interface DevicesRepository {
    // 端末の連携を解除
    fun deleteDevice(customerId: String): Call<Void>

    // 端末をサーバーに連携状態で登録
    fun linkDevice(customerId: String): Call<Void>
}
