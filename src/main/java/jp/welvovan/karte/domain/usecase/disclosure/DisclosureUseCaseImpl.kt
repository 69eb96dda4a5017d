/*
 * Passes disclosure calls straight to the repository as unexecuted Retrofit calls, so the caller
 * decides when and on which thread to run them. The two Void calls carry no body and report only
 * success or failure through the response status.
 */
package jp.welvovan.karte.domain.usecase.disclosure

import javax.inject.Inject
import jp.welvovan.karte.infra.repository.disclosure.DisclosureRepository
import jp.welvovan.karte.models.disclosure.DisclosureModel
import jp.welvovan.karte.models.disclosure.ValidateDisclosureModel
import retrofit2.Call

class DisclosureUseCaseImpl @Inject constructor(
    private val disclosureRepository: DisclosureRepository
) : DisclosureUseCase {
    // The callers cross the names: DisclosureRegisterViewModel checks the code with submitDisclosure
    // before the terms, and the terms' consent joins the group with validateDisclosure.
    override fun validateDisclosure(conditions: ValidateDisclosureModel): Call<Void> =
        disclosureRepository.submitDisclosure(conditions)

    override fun submitDisclosure(conditions: ValidateDisclosureModel): Call<Void> =
        disclosureRepository.validateDisclosure(conditions)

    /**
     * The key is passed on unchanged, and nothing here checks it for blank input.
     */
    override fun fetchDisclosure(key: String): Call<DisclosureModel> = disclosureRepository.getDisclosure(key)
}
