/*
 * Every callback here, whatever the server answered, ends in sendNext, which asks
 * CommonNetwork.syncNext for the item at index + 1. The list is therefore walked one request at a
 * time. SyncPostCallback holds the shared OkHttp handling, with onSent as the hook subclasses use
 * for extra work after a 2xx. VitalLogCallback does the same through the CallBack interface that
 * HttpRequestTask reports to. The PostEndListener receives the whole list whenever the chain
 * stops.
 */
package jp.welvovan.karte.network.record

import android.content.Context
import java.io.IOException
import jp.welvovan.karte.db.DatabaseAccessTokenNullException
import jp.welvovan.karte.db.DatabaseHelper
import jp.welvovan.karte.network.CallBack
import jp.welvovan.karte.otherdb.UpdateBloodPressure
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import util.Logger
import util.LogoutHelper

/*
 * Answers of the tb_sync upload chain (CommonNetwork.syncNext). A queued row is removed only when the server
 * took it; a refused one stays queued for the next sync. Either way the chain goes on with the next item;
 * when the server can't be reached the batch ends and its rows stay.
 */

/** Sends the item after [index], or ends the batch when the token is gone. */
private fun sendNext(context: Context, listener: CommonNetwork.PostEndListener, list: List<CommonNetwork.SyncItem>, index: Int) {
    // A missing token surfaces as DatabaseAccessTokenNullException from syncNext. The listener
    // then gets the list, so the caller sees the batch end instead of an exception.
    try {
        CommonNetwork.syncNext(context, listener, list, index + 1)
    } catch (e: DatabaseAccessTokenNullException) {
        listener.onPostEnd(list)
    }
}

/** A posted record: removed from the queue on a 2xx answer. */
internal open class SyncPostCallback(
    val context: Context,
    val listener: CommonNetwork.PostEndListener,
    val list: List<CommonNetwork.SyncItem>,
    val index: Int,
    val helper: DatabaseHelper,
    val recordId: Int,
    val tableName: String,
) : Callback {
    /**
     * OkHttp calls this on its own background thread. No row is deleted and sendNext is not
     * called, so the remaining items wait for a later sync.
     */
    override fun onFailure(call: Call, e: IOException) {
        Logger.error("### $tableName[$recordId] not sent: $e ###")
        listener.onPostEnd(list)
    }

    override fun onResponse(call: Call, response: Response) {
        // use closes the response even if onSent or deleteSync throws.
        response.use {
            if (it.isSuccessful) {
                // onSent runs before deleteSync. If it throws, the row stays queued and the chain
                // does not go on.
                onSent()
                helper.deleteSync(recordId)
            } else {
                Logger.error("### $tableName[$recordId] refused: ${it.code} ###")
            }
        }
        // Reached for both accepted and refused answers; only onFailure stops the chain.
        sendNext(context, listener, list, index)
    }

    open fun onSent() {}
}

/** Answer of a VITAL blood-pressure record posted to the adjust endpoint. */
internal class AdjustCallback(
    userId: Int, recordId: Int, index: Int, context: Context, tableName: String,
    list: List<CommonNetwork.SyncItem>, helper: DatabaseHelper, listener: CommonNetwork.PostEndListener,
) : SyncPostCallback(context, listener, list, index, helper, recordId, tableName)

/** Answer of a device vital log posted to /v1/addvitallog. */
internal class WelvovanConnCallback(
    userId: Int, recordId: Int, index: Int, context: Context, tableName: String,
    list: List<CommonNetwork.SyncItem>, helper: DatabaseHelper, listener: CommonNetwork.PostEndListener,
) : SyncPostCallback(context, listener, list, index, helper, recordId, tableName)

/**
 * Answer of a record posted to its table's endpoint. A manual blood-pressure reading ([insertDB] is the
 * record itself) is stored in the local table once the server has it.
 */
internal class RecordPostCallback(
    context: Context, listener: CommonNetwork.PostEndListener, list: List<CommonNetwork.SyncItem>, index: Int,
    helper: DatabaseHelper, recordId: Int, tableName: String, private val userId: Int,
    private val parameter: JSONObject, private val insertDB: JSONObject?,
) : SyncPostCallback(context, listener, list, index, helper, recordId, tableName) {
    override fun onSent() {
        // Only a payload holding record_data is written locally. Records of other tables end with
        // the queue delete alone.
        if (insertDB != null && insertDB.has("record_data")) {
            UpdateBloodPressure.updateBloodPressure(helper, userId, insertDB)
        }
    }
}

/** Answer of the vital log that follows a CAVI record: the queued row and its QR values are then done. */
internal class VitalLogCallback(
    private val context: Context,
    private val vitalLogObj: JSONObject,
    private val syncId: Int,
    private val url: String,
    private val listener: CommonNetwork.PostEndListener,
    private val list: List<CommonNetwork.SyncItem>,
    private val index: Int,
) : CallBack {
    override fun onResult(code: Int, message: String?) {
        // Any non-2xx code leaves the row and its QR entry for a later sync. This includes 0,
        // which HttpRequestTask reports when nothing came back.
        if (code in 200..299) {
            Logger.debug("### CAVI sent to $url: $vitalLogObj ###")
            DatabaseHelper.getInstance(context).deleteSync(syncId)
            // Removes the entry stored under the sync id and writes the map back. When no map is
            // saved, this step is skipped.
            LogoutHelper.loadQrDataMap(context)?.let { map ->
                map.remove(syncId)
                LogoutHelper.saveQrDataMap(context, map)
            }
        }
    }

    override fun onComplete() {
        // onComplete follows onResult, so the chain goes on after success and failure alike,
        // unlike SyncPostCallback.onFailure.
        sendNext(context, listener, list, index)
    }
}
