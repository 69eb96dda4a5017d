/*
 * Counts the signed-in account's queued records when refresh runs and caches that number for the
 * two getters.
 */
package jp.welvovan.karte.domain.usecase.home

import android.content.Context
import javax.inject.Inject
import jp.welvovan.karte.db.DatabaseHelper

/**
 * The home screen's pending items are the records of the signed-in account that wait in the
 * sync queue (tb_sync) to be sent; [refresh] reads their number again.
 */
class HomeUseCaseImpl @Inject constructor(
    private val context: Context
) : HomeUseCase {

    /**
     * Stays 0 until refresh runs, so hasPendingItems is false before the first refresh.
     */
    private var pendingItemCount = 0

    override fun refresh() {
        val db = DatabaseHelper.getInstance(context)
        pendingItemCount = db.selectSyncAll(db.userId).size
    }

    override fun hasPendingItems(): Boolean = pendingItemCount > 0

    override fun getPendingItemCount(): Int = pendingItemCount
}
