package jp.welvovan.karte.presentation.livedata

import okhttp3.ResponseBody

/**
 * Result of an API call as the view models and the repositories hand it on: the body on success,
 * the error body where the caller reads the server's message, or the kind of failure.
 */
sealed class Resource<out T> {
    data class Success<out T>(val data: T?) : Resource<T>()
    data class BadRequest(val body: ResponseBody?) : Resource<Nothing>()
    data class ServerError(val body: ResponseBody?) : Resource<Nothing>()
    object Failure : Resource<Nothing>()
    object Cancelled : Resource<Nothing>()
    object QrDuplicate : Resource<Nothing>()
    object RequestEntityTooLarge : Resource<Nothing>()
    object Unknown : Resource<Nothing>()
    object UnknownError : Resource<Nothing>()
    object NetworkError : Resource<Nothing>()
    object Timeout : Resource<Nothing>()
    object AuthError : Resource<Nothing>()
    object CompanionError : Resource<Nothing>()
}
