/*
 * Turns Retrofit calls into Resource results and publishes their outcomes through LiveData fields
 * the UI observes. A subclass passes a Call factory to apiCall, which awaits the Call with the
 * awaitResponse extension and maps HTTP statuses and network exceptions to Resource variants. The
 * subclass then hands the result to postResult, which sets one LiveData field per variant.
 * processCall wraps other suspending work the same way but yields only Success or Unknown.
 * postResult writes with .value, which LiveData permits only on the main thread.
 */
package jp.welvovan.karte.presentation.livedata

import android.content.Context
import android.content.Intent
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.net.BindException
import java.net.ConnectException
import java.net.HttpRetryException
import java.net.NoRouteToHostException
import java.net.PortUnreachableException
import java.net.ProtocolException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import jp.welvovan.karte.R
import jp.welvovan.karte.constants.HttpStatusCode
import jp.welvovan.karte.models.common.ErrorModel
import jp.welvovan.karte.presentation.ui.base.ToolbarState
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import util.Logger
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class BaseViewModel : ViewModel(), LifecycleObserver {

    val disposables = DisposableBag()

    /**
     * Of these fields, postResult sets only duplicateEvent, errorMessage, errorResId,
     * serverErrorBody and qrDuplicateEvent; the rest are not written in this class.
     */
    val loadingEvent = MutableLiveData<Boolean>()
    val intentEvent = MutableLiveData<Intent>()
    val duplicateEvent = MutableLiveData<Boolean>()
    val retryEvent = MutableLiveData<Unit>()
    val timeoutEvent = MutableLiveData<Boolean>()
    val toastMessage = MutableLiveData<String>()
    /**
     * Typed Any because it receives ErrorModel's errorMessage as well as localized strings.
     */
    val errorMessage = MutableLiveData<Any>()
    val errorResId = MutableLiveData<Int>()
    val startActivityEvent = MutableLiveData<Intent>()
    val serverErrorBody = MutableLiveData<ResponseBody>()
    val qrDuplicateEvent = MutableLiveData<Boolean>()
    val toolbarState = ToolbarState()

    /**
     * Bridges Retrofit's callback API to a coroutine: enqueue sends the request asynchronously,
     * and the callback resumes the suspended caller with the Response or throws the failure there.
     */
    suspend fun <T> Call<T>.awaitResponse(): Response<T> =
        suspendCancellableCoroutine { continuation ->
            enqueue(object : Callback<T> {
                override fun onFailure(call: Call<T>, t: Throwable) {
                    // Cancelling the coroutine also cancels the call, which then reports a
                    // failure; the check skips resuming in that case.
                    if (!continuation.isCancelled) continuation.resumeWithException(t)
                }

                override fun onResponse(call: Call<T>, response: Response<T>) {
                    continuation.resume(response)
                }
            })
            // Aborts the HTTP request when the waiting coroutine is cancelled instead of letting
            // it run on.
            continuation.invokeOnCancellation { cancel() }
        }

    /**
     * Any Exception, from building the Call or from transport, becomes a Resource, so callers
     * branch on the result instead of catching.
     */
    suspend fun <T> apiCall(call: suspend () -> Call<T>): Resource<T> {
        return try {
            // Only building the Call runs on Dispatchers.IO; enqueue is asynchronous, so the wait
            // suspends without blocking the caller's thread.
            val response = withContext(Dispatchers.IO) { call() }.awaitResponse()
            if (response.isSuccessful) {
                // A successful response can still carry the QR duplicate status
                if (HttpStatusCode.fromCode(response.code()) ==
                    HttpStatusCode.HTTP_STATUS_CODE_QR_DUPLICATE) {
                    Resource.QrDuplicate
                } else {
                    // Retrofit gives a null body() for responses such as 204, so Success can carry
                    // null.
                    Resource.Success(response.body())
                }
            } else {
                when (HttpStatusCode.fromCode(response.code())) {
                    // The error body is handed on unread; postResult consumes it with string(),
                    // which a ResponseBody allows only once.
                    HttpStatusCode.HTTP_STATUS_CODE_UNAUTHORIZED -> Resource.BadRequest(response.errorBody())
                    HttpStatusCode.HTTP_STATUS_CODE_DUPLICATE -> Resource.Failure
                    HttpStatusCode.HTTP_STATUS_CODE_INTERNAL_SERVER_ERROR -> Resource.ServerError(response.errorBody())
                    HttpStatusCode.HTTP_STATUS_CODE_IN_PAYMENT_MAINTENANCE -> Resource.Unknown
                    HttpStatusCode.HTTP_STATUS_CODE_REQUEST_ENTITY_TOO_LARGE -> Resource.RequestEntityTooLarge
                    else -> Resource.Unknown
                }
            }
        } catch (e: Exception) {
            Logger.error("### e:[$e] ###")
            // SocketTimeoutException is an InterruptedIOException, not a SocketException, so it
            // reaches its own branch.
            when (e) {
                is ConnectException,
                is BindException,
                is UnknownHostException,
                is HttpRetryException,
                is NoRouteToHostException,
                is PortUnreachableException,
                is ProtocolException,
                is SocketException -> Resource.NetworkError
                is SocketTimeoutException -> Resource.Timeout
                else -> Resource.Unknown
            }
        }
    }

    /**
     * context is used only to look up the fallback error string; isShowToast chooses between
     * posting that text or just its resource id.
     */
    fun <T> postResult(context: Context, resultWrapper: Resource<T>, isShowToast: Boolean) {
        when (resultWrapper) {
            is Resource.ServerError -> serverErrorBody.value = resultWrapper.body
            is Resource.BadRequest -> {
                // A null error body skips parsing and goes straight to the fallback string.
                val errorModel = resultWrapper.body?.run {
                    // string() drains the stream, so this ResponseBody cannot be read again.
                    val body = this.string()
                    // Malformed JSON throws a JsonParseException subtype, giving null here and
                    // thus the fallback message.
                    try {
                        Gson().fromJson(body, ErrorModel::class.java)
                    } catch (e: JsonParseException) {
                        null
                    }
                }

                // Example: a body that parses to an ErrorModel whose errorMessage is null still
                // posts dialog_server_error_message.
                val errorMsg = errorModel?.errorMessage ?: context.getString(R.string.dialog_server_error_message)
                errorMessage.value = errorMsg
            }
            is Resource.Failure -> {
                duplicateEvent.value = true
            }
            is Resource.QrDuplicate -> {
                qrDuplicateEvent.value = true
            }
            else -> {
                // Every variant not matched above, including NetworkError, Timeout and
                // RequestEntityTooLarge, lands in this branch.
                if (isShowToast) {
                    errorMessage.value = context.getString(R.string.dialog_server_error_message)
                } else {
                    errorResId.value = R.string.dialog_server_error_message
                }
            }
        }
    }

    /**
     * Runs arbitrary work on Dispatchers.IO without inspecting its result, so any thrown Exception
     * becomes Unknown, logged as a warning rather than an error.
     */
    suspend fun <T> processCall(call: suspend () -> T): Resource<T> {
        return try {
            val response = withContext(Dispatchers.IO) { call() }
            Resource.Success(response)
        } catch (e: Exception) {
            Logger.warn("### e:[$e] ###")
            Resource.Unknown
        }
    }
}
