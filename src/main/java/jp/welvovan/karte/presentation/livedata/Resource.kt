/*
 * A sealed set of outcomes lets a when over a Resource cover every case without an else. Only
 * Success carries a typed payload. The other cases are Resource<Nothing>, which the out variance
 * lets stand for any Resource<T>.
 */
package jp.welvovan.karte.presentation.livedata

import okhttp3.ResponseBody

/**
 * The result of a call as the view models read it: BaseViewModel.apiCall/processCall and the
 * repositories map responses and exceptions onto these cases.
 */
sealed class Resource<out T> {
    /** A 2xx response; its body (data, also read as value) may be null. */
    data class Success<out T>(val data: T?) : Resource<T>() {
        /**
         * Reads the same property as data, for callers that use the other name.
         */
        val value: T? get() = data
    }

    /** A rejected request whose error body carries the server's message. */
    data class BadRequest(val body: ResponseBody?) : Resource<Nothing>()

    /** A 500 response with its error body. */
    data class ServerError(val body: ResponseBody?) : Resource<Nothing>()

    /** 409 (logged in elsewhere) / 401 on the activities API. */
    object Failure : Resource<Nothing>()

    /** A 2xx answered with 204: the QR code was read before. */
    object QrDuplicate : Resource<Nothing>()

    /** 413: the upload is too large. */
    object RequestEntityTooLarge : Resource<Nothing>()

    object Timeout : Resource<Nothing>()

    object NetworkError : Resource<Nothing>()

    object AuthError : Resource<Nothing>()

    object CompanionError : Resource<Nothing>()

    object Cancelled : Resource<Nothing>()

    /** A failure with no known cause. */
    sealed class Error : Resource<Nothing>()

    /**
     * A check for `is Resource.Error` matches both Unknown and UnknownError.
     */
    object Unknown : Error()

    object UnknownError : Error()

    /**
     * ERROR is the Unknown object itself, so both `== Resource.Unknown` and `is Resource.Error`
     * hold for it.
     */
    companion object {
        /** The failure processCall returns. */
        val ERROR: Resource<Nothing> = Unknown
    }
}
