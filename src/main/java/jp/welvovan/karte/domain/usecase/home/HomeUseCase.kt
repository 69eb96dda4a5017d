/*
 * Declares a home screen refresh and queries for whether items are pending and how many.
 */
package jp.welvovan.karte.domain.usecase.home

/**
 * ホーム画面
 */
interface HomeUseCase {
    fun refresh()
    fun hasPendingItems(): Boolean
    fun getPendingItemCount(): Int
}
