/*
 * Declares one call that fetches version information as a VersionModel.
 */
package jp.welvovan.karte.infra.repository.version

import jp.welvovan.karte.models.version.VersionModel

import retrofit2.Call

interface VersionRepository {
    /**
     * バージョン情報を取得する
     */
    fun getVersion(): Call<VersionModel>
}
