/*
 * Gives the device-cooperation screens the list of linked services and the release call, both as
 * unexecuted Retrofit calls from the cooperation status repository.
 */
package jp.welvovan.karte.domain.usecase.mypage.cooperation

import javax.inject.Inject
import jp.welvovan.karte.infra.repository.devices.DevicesCooperationStatusRepository
import jp.welvovan.karte.models.devices.CooperationModel
import retrofit2.Call

class CooperationUseCaseImpl @Inject constructor(
    private val devicesCooperationStatusRepository: DevicesCooperationStatusRepository
) : CooperationUseCase {
    // Releases the link of the service named by the code.
    override fun linkCooperationService(url: String): Call<Any> =
        devicesCooperationStatusRepository.fetchCooperationStatus(url)

    /**
     * The list comes back typed, unlike the release call's untyped body.
     */
    override fun getCooperations(): Call<List<CooperationModel>> =
        devicesCooperationStatusRepository.getCooperationList()
}
