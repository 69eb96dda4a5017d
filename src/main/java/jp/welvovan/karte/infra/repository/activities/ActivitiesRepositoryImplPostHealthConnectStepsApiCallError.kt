/*
 * Logs a step-upload failure and emits one Resource classifying it. SocketTimeoutException becomes
 * Timeout. The listed connection, protocol and socket exceptions, including any other
 * SocketException subclass, become NetworkError. Anything else, such as a plain IOException or a
 * JSON parsing error, becomes UnknownError.
 */
package jp.welvovan.karte.infra.repository.activities

import java.net.BindException
import java.net.ConnectException
import java.net.HttpRetryException
import java.net.NoRouteToHostException
import java.net.PortUnreachableException
import java.net.ProtocolException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import jp.welvovan.karte.presentation.livedata.Resource
import kotlinx.coroutines.flow.FlowCollector
import util.Logger

internal suspend fun postHealthConnectStepsApiCallError(emit: FlowCollector<Resource<Void>>, throwable: Throwable) {
    Logger.error(throwable)
    emit.emit(
        when (throwable) {
            is SocketTimeoutException -> Resource.Timeout
            is ConnectException, is BindException, is UnknownHostException, is HttpRetryException,
            is NoRouteToHostException, is PortUnreachableException, is ProtocolException,
            is SocketException -> Resource.NetworkError
            else -> Resource.UnknownError
        }
    )
}
