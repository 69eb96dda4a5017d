/*
 * Uploads locally queued sync records to remote endpoints, one list entry per call. syncNext takes
 * a list of SyncItem and an index, parses that item's JSON post parameter and picks an endpoint by
 * table name. It then enqueues an OkHttp call whose callback (AdjustCallback, WelvovanConnCallback
 * or RecordPostCallback) receives the same list, index, helper and listener. CAVI rows take a
 * two-request path instead: syncCavi posts the queued data, then postVitalLog posts to the device
 * endpoint with a VitalLogCallback. All OkHttp requests are built on one Request.Builder kept on
 * KarteApplication.instance, so each use overwrites the URL, the headers set here, the method and
 * the body of that shared object.
 */
package jp.welvovan.karte.network.record

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.os.AsyncTask
import android.view.View

import jp.welvovan.karte.KarteApplication
import jp.welvovan.karte.db.DatabaseAccessTokenNullException
import jp.welvovan.karte.models.Cavi
import jp.welvovan.karte.network.CallBack
import jp.welvovan.karte.network.HttpRequestTask
import jp.welvovan.karte.utils.JsonUtils

import util.DeviceIdProvider
import util.LogoutHelper
import util.ToastHelper
import util.ErrorLogger

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

import jp.welvovan.karte.db.DatabaseHelper

object CommonNetwork {
    @JvmField
    var syncCount = 0

    /**
     * Handles the item at index, or ends the run through endListener.onPostEnd once index is past
     * the end. If the parameter JSON fails to parse, or the table name matches no case below, it
     * returns without sending anything and without calling the listener.
     */
    @JvmStatic
    @Throws(DatabaseAccessTokenNullException::class)
    fun syncNext(context: Context, endListener: PostEndListener, syncList: List<SyncItem>, index: Int) {
        val realIndex = index

        // With a list of 3 items, index 3 ends the run and hands back the whole list. An empty
        // list ends at index 0.
        if (realIndex >= syncList.size) {
            endListener.onPostEnd(syncList)
            return
        }

        val item = syncList[realIndex]

        // A SyncItem whose recordId, tableName or postParameter is null throws
        // NullPointerException here or below, rather than being skipped.
        val recordId = item.recordId!!
        val tableName = item.tableName
        val parameter = item.postParameter

        val helper = DatabaseHelper.getInstance(context)
        val userId = helper.userId
        // The suffix from getPathSuffix is appended to every api.example URL below but not to the
        // device-api URLs.
        val suffix = helper.getPathSuffix(userId)

        val jsonOb: JSONObject
        try {
            jsonOb = JSONObject(parameter!!)
        } catch (e: JSONException) {
            ErrorLogger.log(context, e)
            return
        }

        // There are three routes: the two vital tables post to the adjust endpoint, the two conn
        // tables post to device-api, and every other table goes through the nested lookup.
        when (tableName!!) {
            "tb_blood_pressure_qr_vital", "tb_blood_pressure_vital" -> {
                val url = "https://api.example/api/v2/patient/vitals/blood_pressures/adjust$suffix"
                val client = OkHttpClient()
                val app = KarteApplication.instance
                // The shared builder is created lazily the first time any request is built.
                if (app.requestBuilder == null) {
                    app.requestBuilder = Request.Builder()
                }
                val builder: Request.Builder = app.requestBuilder!!
                        .url(url)
                        .header("Content-Type", "application/json")
                        .header("Accept", "application/json")
                        .header("UUID", DeviceIdProvider.getDeviceId(context))

                val json = "application/json; charset=utf-8".toMediaTypeOrNull()
                val body = jsonOb.toString().toRequestBody(json)
                builder.post(body)

                val call = client.newCall(builder.build())
                // The callback gets recordId and realIndex so it can act on this item once the
                // response arrives.
                call.enqueue(AdjustCallback(userId, recordId, realIndex, context, tableName, syncList, helper, endListener))
            }
            "tb_blood_pressure_welbyconn", "tb_blood_pressure_qr_welbyconn" -> {
                // This is a fixed URL with no user suffix, unlike the api.example routes.
                val url = "https://device-api.example/v1/addvitallog"
                val client = OkHttpClient()
                val app = KarteApplication.instance
                if (app.requestBuilder == null) {
                    app.requestBuilder = Request.Builder()
                }
                val builder = app.requestBuilder!!
                        .url(url)
                        .header("Content-Type", "application/json")
                        .header("Accept", "application/json")
                        .header("UUID", DeviceIdProvider.getDeviceId(context))

                val json = "application/json; charset=utf-8".toMediaTypeOrNull()
                val body = jsonOb.toString().toRequestBody(json)
                builder.post(body)

                val call = client.newCall(builder.build())
                call.enqueue(WelvovanConnCallback(userId, recordId, realIndex, context, tableName, syncList, helper, endListener))
            }
            else -> {
                // Each case below sets updatePath. Only the cases that do not send their own
                // request reach postRecord at the bottom.
                var updatePath: String
                when (tableName) {
                    "tb_blood_pressure_manual" -> updatePath = "https://api.example/api/v2/patient/vitals/blood_pressures$suffix"
                    "tb_blood_glucose" -> updatePath = "https://api.example/api/v1/patient/vitals/blood_sugars$suffix"
                    "tb_weight" -> updatePath = "https://api.example/api/v1/patient/vitals/weights$suffix"
                    "tb_specimens" -> updatePath = "https://api.example/api/v1/patient/specimens$suffix"
                    "tb_account" -> updatePath = "https://api.example/api/v1/patient$suffix"
                    "tb_action" -> updatePath = "https://api.example/api/v1/patient/actions$suffix"
                    "tb_food" -> updatePath = "https://api.example/api/v1/patient/foods$suffix"
                    "tb_cavi" -> {
                        // tb_cavi ignores this item's recordId and parameter. syncCavi rereads the
                        // tb_cavi row from tb_sync itself and sends it.
                        updatePath = "https://api.example/api/v2/patient/cavis$suffix"
                        try {
                            syncCavi(context, updatePath, endListener, syncList, realIndex)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            if (context is Activity) {
                                ToastHelper.show(context.findViewById<View>(android.R.id.content))
                            }
                        }

                    }
                    "tb_motion" -> updatePath = "https://api.example/api/v1/patient/activities$suffix"
                    "tb_blood_pressure" -> try {
                        updatePath = "https://api.example/api/v2/patient/vitals/blood_pressures/adjust$suffix"
                        postRecord(userId, recordId, realIndex, context, updatePath, tableName, syncList, helper, endListener, jsonOb)
                    } catch (e: Exception) {
                        updatePath = "https://api.example/api/v2/patient/vitals/blood_pressures/adjust$suffix"
                        postRecord(userId, recordId, realIndex, context, updatePath, tableName, syncList, helper, endListener, jsonOb)
                    }
                    else -> return
                }
                // tb_cavi and tb_blood_pressure have already sent their request above, so they are
                // excluded here to avoid a second send.
                if (tableName != "tb_cavi" && tableName != "tb_blood_pressure") {
                    postRecord(userId, recordId, realIndex, context, updatePath, tableName, syncList, helper, endListener, jsonOb)
                }
            }
        }
    }

    /**
     * One queued upload: the local row id, the JSON text to send and the source table name. All
     * fields are nullable, but syncNext requires all three to be set.
     */
    class SyncItem {
        @JvmField
        var recordId: Int? = null

        @JvmField
        var postParameter: String? = null

        @JvmField
        var tableName: String? = null
    }

    /**
     * Sends parameter to url, using PUT for tb_account and POST for every other table. It hands
     * RecordPostCallback both parameter and a separate insertDB object for use once the response
     * arrives.
     */
    @JvmStatic
    fun postRecord(userId: Int, recordId: Int, index: Int, context: Context, url: String, tableName: String, list: List<SyncItem>, helper: DatabaseHelper, listener: PostEndListener, parameter: JSONObject) {
        val client = OkHttpClient()
        val app = KarteApplication.instance
        if (app.requestBuilder == null) {
            app.requestBuilder = Request.Builder()
        }
        val builder = app.requestBuilder!!
                .url(url)
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .header("UUID", DeviceIdProvider.getDeviceId(context))

        val json = "application/json; charset=utf-8".toMediaTypeOrNull()
        // The body is serialised before parameter is edited below, so the key removals further
        // down never change what is sent.
        val body = parameter.toString().toRequestBody(json)

        // For tables other than tb_blood_pressure_manual, insertDB defaults to an empty object.
        // For Omron-style records it holds only the three device keys. For the manual table it is
        // the same object as parameter.
        var insertDB: JSONObject?
        if ("tb_blood_pressure_manual" != tableName) {
            insertDB = JSONObject()
            var isOmRecord = false
            try {
                // For example, a device_sid of "omc" or "x.omron.connect" sets isOmRecord, while
                // "omron" does not. If getString fails, the flag stays false.
                if (parameter.has("device_sid")) {
                    val deviceSid = parameter.getString("device_sid")
                    if ("omc" == deviceSid) {
                        isOmRecord = true
                    } else if (deviceSid.endsWith(".omron.connect")) {
                        isOmRecord = true
                    }
                }
            } catch (e: JSONException) {
            }
            try {
                if (isOmRecord) {
                    // The org.json name-list constructor copies only those keys that exist in
                    // parameter.
                    insertDB = JSONObject(parameter, arrayOf("device_sid", "device_name", "omc_latest_connect"))
                }
                // These two keys are removed from the object the callback receives, but the
                // request body built above still contains them.
                parameter.remove("device_name")
                parameter.remove("omc_latest_connect")
            } catch (e: JSONException) {
            }

        } else {
            insertDB = parameter
        }

        // The comparison ignores case, so "TB_ACCOUNT" also takes the PUT branch.
        if (tableName.equals("tb_account", ignoreCase = true)) {
            builder.put(body)
        } else {
            builder.post(body)
        }

        val call = client.newCall(builder.build())
        call.enqueue(RecordPostCallback(context, listener, list, index, helper, recordId, tableName, userId, parameter, insertDB))

    }

    /**
     * Reads the first tb_sync row for this user with table_name tb_cavi, then posts its
     * post_parameter to url. A 200 response leads on to postVitalLog.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun syncCavi(context: Context, url: String, listener: PostEndListener, list: List<SyncItem>, index: Int) {
        val helper = DatabaseHelper.getInstance(context)
        val userId = helper.userId
        val db = helper.database
        db.beginTransaction()
        var cursor: Cursor? = null
        var recordId = 0
        var syncParam: String? = null
        try {
            // An empty column array makes the SQLite query builder select every column.
            cursor = db.query("tb_sync"
                    , arrayOf<String>()
                    , "user_id=? AND table_name=?"
                    , arrayOf(userId.toString(), "tb_cavi")
                    , null, null, null)
            if (cursor.count > 0 && cursor.moveToFirst()) {
                recordId = cursor.getInt(cursor.getColumnIndex("_id"))
                if (cursor.isNull(cursor.getColumnIndex("post_parameter")))
                    syncParam = null
                else
                    syncParam = cursor.getString(cursor.getColumnIndex("post_parameter"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The transaction is marked successful even after an exception, because it only reads.
            db.setTransactionSuccessful()
            db.endTransaction()
            if (cursor != null) {
                cursor.close()
            }
        }

        // The row must hold record_date, plus record_data.cavi with cavi_l_age_text and
        // cavi_r_age_text. A missing key throws JSONException, which syncNext catches.
        val cavisParam = JSONObject(syncParam)
        val output = cavisParam.getJSONObject("record_data")
        val caviObj = output.getJSONObject("cavi")
        val recordDate = cavisParam.getString("record_date")
        val caviLAgeText = caviObj.getString("cavi_l_age_text")
        val caviRAgeText = caviObj.getString("cavi_r_age_text")
        // Runs only for a 200 response with a body. It builds a Cavi from the response values and
        // from the two age texts taken from the queued parameter, not from the response.
        val client = object : CallBack {
            override fun onResult(responseCode: Int, response: String?) {
                if (responseCode == 200) {
                    if (response != null) {
                        try {
                            val cavisRecord = Cavi()
                            cavisRecord.setDate(recordDate)
                            val resObj = JSONObject(response)
                            val record = resObj.getJSONObject("record_data")
                            val cavisObj = record.getJSONObject("cavi")
                            // org.json getString returns the text "null" for a JSON null. The
                            // comparisons in these checks therefore leave that field unset on the
                            // Cavi.
                            val caviLAge = cavisObj.getString("cavi_l_age")
                            if (caviLAge != null && "null".lowercase() != caviLAge) {
                                cavisRecord.setCaviLAge(caviLAge)
                            }
                            val caviRAge = cavisObj.getString("cavi_r_age")
                            if (caviRAge != null && "null".lowercase() != caviRAge) {
                                cavisRecord.setCaviRAge(caviRAge)
                            }
                            val caviL = cavisObj.getString("cavi_l")
                            if (caviL != null && "null".lowercase() != caviL) {
                                cavisRecord.setCaviL(caviL.toFloat())
                            }
                            val caviR = cavisObj.getString("cavi_r")
                            if (caviR != null && "null".lowercase() != caviR) {
                                cavisRecord.setCaviR(caviR.toFloat())
                            }
                            val abiL = cavisObj.getString("abi_l")
                            if (abiL != null && "null".lowercase() != abiL) {
                                cavisRecord.setCaviAbiL(abiL.toFloat())
                            }
                            val abiR = cavisObj.getString("abi_r")
                            if (abiR != null && "null".lowercase() != abiR) {
                                cavisRecord.setCaviAbiR(abiR.toFloat())
                            }
                            if (caviLAgeText != null && "null".lowercase() != caviLAgeText) {
                                cavisRecord.setCaviLAgeText(caviLAgeText)
                            }
                            if (caviRAgeText != null && "null".lowercase() != caviRAgeText) {
                                cavisRecord.setCaviRAgeText(caviRAgeText)
                            }
                            val vitalLogObj = JsonUtils.getCaviJsonObject(cavisRecord)
                            // recordId is the tb_sync row id read above, and it becomes the syncId
                            // that postVitalLog uses to find its stored record.
                            postVitalLog(context, vitalLogObj, recordId, url, listener, list, index)
                        } catch (e: JSONException) {
                            e.toString()
                        }

                    }
                }
            }

            // Nothing runs on completion, so any non-200 result ends the CAVI path here.
            override fun onComplete() {}
        }
        // The request runs on AsyncTask's shared thread pool, so the callback fires after syncCavi
        // has returned.
        val task = HttpRequestTask(context, client, cavisParam, "POST")
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url)
    }

    @JvmStatic
    fun postVitalLog(context: Context, vitalLogObj: JSONObject, syncId: Int, url: String, listener: PostEndListener, list: List<SyncItem>, index: Int) {
        val client = VitalLogCallback(context, vitalLogObj, syncId, url, listener, list, index)
        // The record text comes from the map returned by LogoutHelper.loadQrDataMap, keyed by the
        // tb_sync row id.
        val recordJson = LogoutHelper.loadQrDataMap(context)?.get(syncId)
        var record: JSONObject? = null
        try {
            record = JSONObject(recordJson)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        try {
            val userId = DatabaseHelper.getInstance(context).userId
            // The record is tagged with device_sid "fkd", and device_unique_id is set to the
            // current user id as a string.
            record!!.put("device_sid", "fkd")
            record.put("device_unique_id", userId.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        try { //実行.
            val task = HttpRequestTask(context, client, record, "POST")
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://device-api.example/v1/addvitallog")
            record!!.toString()
        } catch (e: Exception) { //例外.
            e.printStackTrace(System.err) //エラー出力.
        }

    }

    /**
     * 送信終了時処理を行うリスナクラス
     */
    interface PostEndListener {
        /**
         * 送信終了時処理
         *
         * @param syncList 送信に利用したリスト
         */
        fun onPostEnd(syncList: List<SyncItem>)
    }
}
