package jp.welvovan.karte.domain.usecase.disclosure

import jp.welvovan.karte.models.disclosure.ValidateDisclosureModel

import retrofit2.Call

/**
 * Methods may return null instead of a Call, so callers must check before enqueueing.
 */
interface DisclosureUseCase {
    fun validateDisclosure(conditions: ValidateDisclosureModel): Call<*>?
    fun submitDisclosure(conditions: ValidateDisclosureModel): Call<*>?
    fun fetchDisclosure(key: String): Call<*>?

}
