/*
 * Declares the disclosure calls. Validation and submission take the same request model, so a model
 * that passed validation can be submitted unchanged.
 */
package jp.welvovan.karte.infra.repository.disclosure

import jp.welvovan.karte.models.disclosure.DisclosureModel
import jp.welvovan.karte.models.disclosure.ValidateDisclosureModel
import retrofit2.Call

interface DisclosureRepository {

    // 開示内容を検証する
    fun validateDisclosure(postModel: ValidateDisclosureModel): Call<Void>

    // 開示内容を送信する
    fun submitDisclosure(postModel: ValidateDisclosureModel): Call<Void>

    // 開示情報を取得
    fun getDisclosure(customerId: String): Call<DisclosureModel>
}
