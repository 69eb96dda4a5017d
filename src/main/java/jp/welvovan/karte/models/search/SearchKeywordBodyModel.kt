/*
 * Request body that carries only the keyword for a search.
 */
package jp.welvovan.karte.models.search

import androidx.annotation.Keep

@Keep
data class SearchKeywordBodyModel (val keyword: String)
