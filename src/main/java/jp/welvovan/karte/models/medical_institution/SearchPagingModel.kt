/*
 * Fixed paging for a request: always page 1, 50 results.
 */
package jp.welvovan.karte.models.medical_institution

import java.io.Serializable

class SearchPagingModel : Serializable {
    val page = 1
    val size = 50
}
