/*
 * Declares disclosure requests as Retrofit calls: validating and submitting a
 * ValidateDisclosureModel with no response body, and reading a DisclosureModel by key.
 */
package jp.welvovan.karte.domain.usecase.disclosure

import jp.welvovan.karte.models.disclosure.DisclosureModel
import jp.welvovan.karte.models.disclosure.ValidateDisclosureModel

import retrofit2.Call

interface DisclosureUseCase {
    fun validateDisclosure(conditions: ValidateDisclosureModel): Call<Void>
    fun submitDisclosure(conditions: ValidateDisclosureModel): Call<Void>
    fun fetchDisclosure(key: String): Call<DisclosureModel>

}
