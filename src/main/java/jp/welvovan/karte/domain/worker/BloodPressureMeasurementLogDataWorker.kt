/*
 * Runs as a WorkManager job that reads a JSON body under the key jsonBody and passes it to the
 * devices repository's sendMeasurements on the IO dispatcher. The repository is built by hand in
 * the constructor. Every failure is logged. IO and cancellation failures ask WorkManager to retry,
 * and any other failure, including a missing body, ends as success.
 */
package jp.welvovan.karte.domain.worker

import android.content.Context
import android.util.Log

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

class BloodPressureMeasurementLogDataWorker(
    appContext: Context,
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
            repository.sendMeasurements(jsonBody!!)
            Result.success()
        } catch (e: Exception) {
            // The log tag is taken from index 2 of a fresh stack trace and formatted as
            // file#method#line. A null message is logged as an empty string.
            val s = Throwable().stackTrace
            Log.e(
                "${s[2].fileName}#${s[2].methodName}#${s[2].lineNumber}",
                e.message ?: ""
            )
            if (e is IOException || e is CancellationException) {
                return@withContext Result.retry()
            }
            return@withContext Result.success()
        }
    }
}
