/*
 * Small helpers that the repositories share when they build calls: the stored access token as a
 * bare string, a JSON request body, a single-image multipart part, and MappedCall, which wraps a
 * Retrofit Call and rewrites only its successful body. None of them keep state between calls, and
 * accessToken opens a new DatabaseHelper each time.
 */
package jp.welvovan.karte.infra.repository

import android.content.Context
import java.io.File
import jp.welvovan.karte.db.DatabaseAccessTokenNullException
import jp.welvovan.karte.db.DatabaseHelper
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The signed-in account's access token ("" when none is stored), for the calls that send it themselves. */
internal fun accessToken(context: Context): String = try {
    // A missing token surfaces as DatabaseAccessTokenNullException and becomes ""; a stored
    // "?access_token=abc" splits on "=" into two pieces, and the last one, "abc", is returned.
    val db = DatabaseHelper(context)
    // getAccessToken gives "?access_token=<token>".
    db.getAccessToken(db.userId).split("=").last()
} catch (e: DatabaseAccessTokenNullException) {
    ""
}

/** A JSON text as a request body. */
internal fun jsonBody(json: String): RequestBody = json.toRequestBody("application/json; charset=UTF-8".toMediaType())

/** The file at [path] as the one part of an upload, with its own name and an image type. */
internal fun filePart(path: String): MultipartBody.Part {
    val file = File(path)
    // The form field is always named "file" and the type is always image/jpeg, whatever the file's
    // extension.
    return MultipartBody.Part.createFormData("file", file.name, file.asRequestBody("image/jpeg".toMediaType()))
}

/** A Call whose successful body is [map] applied to the body of [delegate]; errors pass through. */
internal class MappedCall<S, T>(
    private val delegate: Call<S>,
    private val map: (S?) -> T?
) : Call<T> {

    /**
     * A 2xx response keeps its raw response and passes its body, which may be null, through map;
     * any other code is rebuilt as an error with the same raw response, and the !! throws if that
     * response has no error body.
     */
    private fun convert(response: Response<S>): Response<T> =
        if (response.isSuccessful) Response.success(map(response.body()), response.raw())
        else Response.error(response.errorBody()!!, response.raw())

    override fun execute(): Response<T> = convert(delegate.execute())

    override fun enqueue(callback: Callback<T>) {
        delegate.enqueue(object : Callback<S> {
            override fun onResponse(call: Call<S>, response: Response<S>) {
                // Handing back this@MappedCall instead of the delegate gives the callback the call
                // it was given, so it can compare or cancel that call.
                callback.onResponse(this@MappedCall, convert(response))
            }

            override fun onFailure(call: Call<S>, t: Throwable) {
                callback.onFailure(this@MappedCall, t)
            }
        })
    }

    override fun isExecuted(): Boolean = delegate.isExecuted
    override fun cancel() = delegate.cancel()
    override fun isCanceled(): Boolean = delegate.isCanceled
    /**
     * The clone keeps the same map, so a retried call still converts its body.
     */
    override fun clone(): Call<T> = MappedCall(delegate.clone(), map)
    override fun request(): Request = delegate.request()
    override fun timeout(): Timeout = delegate.timeout()
}
