/*
 * Runs as a WorkManager job that hands a blood-pressure JSON body to the devices repository's
 * syncMeasurements on the IO dispatcher. The repository is built in the constructor from the app
 * component. doWork then reads the body from input data under the key jsonBody. IO and
 * cancellation failures ask WorkManager to retry, and any other failure ends as success. A missing
 * body throws at !! and so also ends as success.
 */
package jp.welvovan.karte.domain.worker

import android.content.Context
import android.os.Handler
import android.os.Looper

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import java.io.IOException
import java.util.concurrent.CancellationException

import javax.inject.Inject

import jp.welvovan.karte.infra.repository.devices.DevicesMeasurementRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import jp.welvovan.karte.infra.repository.devices.DevicesMeasurementRepositoryImpl
import di.AppComponentProvider

import retrofit2.HttpException

class BloodPressureMeasurementDataWorker(
    private val appContext: Context,
    private val workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {
    @Inject
    lateinit var repository: DevicesMeasurementRepository

    init {
        // The repository is built by hand from the app component
        val component = AppComponentProvider.get(appContext)
        val appComponent = component.appComponent
        repository = DevicesMeasurementRepositoryImpl(appComponent.apiProvider.get())
    }

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            val jsonBody = workerParams.inputData.getString("jsonBody")
            repository.syncMeasurements(jsonBody!!)
            return@withContext Result.success()
        } catch (exception: Exception) {
            val isRetry: Boolean = (exception is IOException || exception is CancellationException)
            val result = if (isRetry) Result.retry() else Result.success()
            // runAttemptCount starts at 0, so only the first failed run posts a
            // WorkerStatusRunnable to the main thread, carrying the HTTP status or -1. Retried
            // runs never post it.
            if (this@BloodPressureMeasurementDataWorker.runAttemptCount <= 0) {
                val code = if (exception is HttpException) exception.code() else -1
                val handler = Handler(Looper.getMainLooper())
                handler.post(WorkerStatusRunnable(
                    this@BloodPressureMeasurementDataWorker,
                    code
                ))
            }
            return@withContext result
        }
    }
}
