/*
 * Fetches the current user's point tasks into tasks and reports the outcome to listener. loadTasks
 * cancels any earlier call, reads the access token from DatabaseHelper, clears tasks and posts a
 * TaskRequest through a Retrofit service built by ApiClientFactory. Each callback first checks
 * that it belongs to the call in pendingCall, so only the latest request resets canLoad, fills
 * tasks or notifies the listener.
 */
package jp.welvovan.karte.viewmodel

import android.content.Context
import androidx.annotation.Keep
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.db.DatabaseAccessTokenNullException
import jp.welvovan.karte.network.ApiClientFactory
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

class PointTaskViewModel {

    interface PointTaskViewModelListener {
        fun onLoaded()
        fun onCanceled()
        fun onFailed()
    }

    @Keep
    data class PointTask(
        val number: Int,
        val task_name: String,
        val task_description: String,
        val task_reward: Boolean
    )

    interface PointTaskService {
        @POST("/api/v2/patient/rewards/task")
        fun fetchTasks(@Body body: TaskRequest) : Call<List<PointTask>>
    }

    @Keep
    data class TaskRequest(
        val service: String,
        val access_token: String
    )

    internal var listener: PointTaskViewModelListener? = null

    internal var pendingCall: Call<List<PointTask>>? = null

    internal val tasks = arrayListOf<PointTask>()

    internal var canLoad = true

    /**
     * Returns true once a request is enqueued, and false when no usable token is found, right
     * after listener.onFailed().
     */
    internal fun loadTasks(context: Context): Boolean {
        // A running request is cancelled and frees the slot at once, so a new one starts below;
        // the cancelled request's late callback is ignored.
        pendingCall?.cancel()
        canLoad = true

        val databaseHelper = DatabaseHelper.getInstance(context)
        val userId = databaseHelper.getCurrentUserId()
        // A missing token is caught and turned into an empty string, so it reaches the same
        // failure check below.
        val accessToken = try {
            // For a stored token "x=abc" the value sent is "abc", and a token with no '=' is sent
            // whole.
            val token: String = databaseHelper.getAccessToken(userId)
            // Use the part after the last '=' of the stored token
            token.split("=").last()
        } catch (ex: DatabaseAccessTokenNullException) {
            ""
        }

        // A stored token ending in '=' also lands here, because "x=" splits to ["x", ""], whose
        // last part is empty.
        if (accessToken.isEmpty()) {
            listener?.onFailed()
            return false
        }

        if (canLoad) {
            canLoad = false

            tasks.clear()

            val api = ApiClientFactory.create(
                    context,
                    GsonConverterFactory.create(),
                    ApiClientFactory.getBaseUrl(context)
            ).create(PointTaskService::class.java)
            pendingCall = api.fetchTasks(TaskRequest(service = "", access_token = accessToken))
            pendingCall?.enqueue(object : Callback<List<PointTask>> {
                override fun onResponse(call: Call<List<PointTask>>?, response: Response<List<PointTask>>?) {
                    // A call replaced by a later loadTasks stops here, so it cannot reset canLoad
                    // or mix its tasks into the newer list.
                    if (call !== pendingCall) return
                    canLoad = true

                    // Only a 2xx reply counts, and a null body still ends in onLoaded with tasks
                    // left empty.
                    if (response?.isSuccessful == true) {
                        response?.apply {
                            val body = this.body()
                            if (body != null) {
                                for (task in body) {
                                    tasks.add(task)
                                }
                            }
                        }
                        listener?.onLoaded()
                    } else {
                        listener?.onFailed()
                    }
                }

                override fun onFailure(call: Call<List<PointTask>>?, t: Throwable?) {
                    if (call !== pendingCall) return
                    canLoad = true

                    // onCanceled is reached only while the cancelled call is still pendingCall, as
                    // when loadTasks cancels it and then stops at the token check.
                    if (call?.isCanceled == true) {
                        listener?.onCanceled()
                    } else {
                        listener?.onFailed()
                    }
                }
            })
            return true
        }
        return false
    }
}
