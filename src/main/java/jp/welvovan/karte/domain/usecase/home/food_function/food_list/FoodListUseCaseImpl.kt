/*
 * Returns the food repository's meal list request as an unexecuted Retrofit call. Both strings are
 * passed on unchanged and unchecked.
 */
package jp.welvovan.karte.domain.usecase.home.food_function.food_list

import javax.inject.Inject
import jp.welvovan.karte.infra.repository.food.FoodRepository
import jp.welvovan.karte.models.food.FoodModel
import retrofit2.Call

class FoodListUseCaseImpl @Inject constructor(
    private val foodRepository: FoodRepository
) : FoodListUseCase {
    // The meals from the first date to the second (the callers pass from- and to-date).
    override fun getFoodList(dateString: String, patientId: String): Call<List<FoodModel>> =
        foodRepository.getFoods(dateString, patientId)
}
