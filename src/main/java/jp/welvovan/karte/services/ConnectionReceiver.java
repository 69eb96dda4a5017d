/*
 * Receives broadcasts that either name a data kind to upload or carry daily or monthly receive
 * messages, and hands unsent database records to CommonNetwork in batches. Each batch is a list of
 * SyncItem added to the static pendingBatches queue. Only a batch that leaves the queue at size
 * one is started directly; onPostEnd, the listener passed to syncNext, removes a finished batch
 * and starts the new head. Record IDs already in a queued batch are not queued again. context is
 * captured in onReceive and reused by onPostEnd.
 */
package jp.welvovan.karte.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.Vector;

import jp.welvovan.karte.db.DatabaseAccessTokenNullException;
import jp.welvovan.karte.db.DatabaseHelper;
import jp.welvovan.karte.network.record.CommonNetwork;
import jp.welvovan.karte.other.ReceiveGlucoseData;
import jp.welvovan.karte.other.ReceiveMotionData;
import jp.welvovan.karte.other.ReceivePressureData;
import jp.welvovan.karte.other.ReceiveWeightData;
import jp.welvovan.karte.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionReceiver extends BroadcastReceiver implements CommonNetwork.PostEndListener {
    /**
     * Overwritten on every onReceive; onPostEnd starts the next batch with the latest value.
     */
    public Context context = null;
    /**
     * Static, so batches queued by one receiver instance are visible to all; the head is the batch
     * most recently started.
     */
    public final static Vector<ArrayList<CommonNetwork.SyncItem>> pendingBatches = new Vector<>();

    /**
     * Receives the finished batch, removes it if still queued, and starts the new head from item
     * 0; a null list removes nothing but still starts the head. If starting throws for a missing
     * access token, that head counts as finished and the method recurses, so three failing batches
     * are removed one after another until the queue is empty.
     */
    @Override
    public final void onPostEnd(List<CommonNetwork.SyncItem> list){
        ArrayList<CommonNetwork.SyncItem> nextList;

        // 一つのリストに対する処理が終わったので除外する
        if (list != null && pendingBatches.contains(list)) {
            pendingBatches.remove(list);
        }

        // An empty queue means no batch is waiting, so nothing further starts.
        if (pendingBatches.size() > 0) {
            nextList = pendingBatches.firstElement();
        } else {
            return;
        }

        // 次のリスト処理開始
        try {
            CommonNetwork.syncNext(context, this, nextList, 0);
        } catch (DatabaseAccessTokenNullException e) {
            e.printStackTrace();
            onPostEnd(nextList);
        }
    }

    /**
     * Two intent shapes: a MESSAGE extra selects one table whose unsent records are queued.
     * Without it, the daily or monthly receive checks run, followed by a full unsent-record sync
     * when the network is up.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            this.context = context;
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);

            int pub_id = databaseHelper.getPubId();
            // A pub_id of 0 stops handling before any record query or upload.
            if (pub_id == 0) {
                return;
            }

            // 通知を受け取ったとき
            String message = null;
            String tableName = null;
            // getExtras returns null when the intent has no extras; message then stays null and
            // the receive-check branch runs.
            BaseBundle bundle = intent.getExtras();
            if (bundle != null) {
                message = bundle.getString("MESSAGE");
            }

            if (message != null) {
                // 処理中、または処理済みのDB IDリストを生成する
                ArrayList<Integer> pending = new ArrayList<Integer>();
                {
                    // Gathers every record ID in any queued batch so records already waiting are
                    // skipped below.
                    ArrayList<CommonNetwork.SyncItem> list = null;
                    Iterator<ArrayList<CommonNetwork.SyncItem>> iterator = pendingBatches.iterator();
                    while (iterator.hasNext()) {
                        list = iterator.next();
                        for (CommonNetwork.SyncItem item : list) {
                            pending.add(item.recordId);
                        }
                    }
                }

                // DBからまだuploadしていないデータがあるか調べる
                ArrayList<Pair<Integer, String>> objects = null;
                ArrayList<CommonNetwork.SyncItem> sendObjects = null;
                // Maps each MESSAGE value to one table, whose name is stored on every SyncItem
                // built below; an unknown message queries with a null table and leaves tableName
                // null.
                if (message.equals("WEIGHT")) {
                    // 身長・体重
                    objects = databaseHelper.getUnsentRecords(pub_id, "tb_weight");
                    tableName = "tb_weight";
                } else if (message.equals("ACTION")) {
                    // 歩数
                    objects = databaseHelper.getUnsentRecords(pub_id, "tb_action");
                    tableName = "tb_action";
                } else if (message.equals("BLOOD_PRESSURE")) {
                    // 血圧
                    objects = databaseHelper.getUnsentRecords(pub_id, "tb_blood_pressure");
                    tableName = "tb_blood_pressure";
                } else if (message.equals("BLOOD_PRESSURE_MANUAL")) {
                    // 手入力の情報
                    objects = databaseHelper.getUnsentRecords(pub_id, "tb_blood_pressure_manual");
                    tableName = "tb_blood_pressure_manual";

                } else if (message.equals("BLOOD_PRESSURE_QR_WELBYCONN")) {
                    objects = databaseHelper.getUnsentRecords(pub_id, "tb_blood_pressure_qr_welbyconn");
                    tableName = "tb_blood_pressure_qr_welbyconn";

                } else if (message.equals("BLOOD_PRESSURE_WELBYCONN")) {
                    objects = databaseHelper.getUnsentRecords(pub_id, "tb_blood_pressure_welbyconn");
                    tableName = "tb_blood_pressure_welbyconn";

                } else if (message.equals("MSG_BLOOD_PRESSURE_VITAL")) {
                    // VITAL血圧
                    objects = databaseHelper.getUnsentRecords(pub_id, "tb_blood_pressure_vital");
                    tableName = "tb_blood_pressure_vital";

                } else if (message.equals("BLOOD_PRESSURE_QR_VITAL")) {
                    objects = databaseHelper.getUnsentRecords(pub_id, "tb_blood_pressure_qr_vital");
                    tableName = "tb_blood_pressure_qr_vital";

                } else if (message.equals("GLUCOSE")) {
                    // 血糖値
                    objects = databaseHelper.getUnsentRecords(pub_id, "tb_blood_glucose");
                    tableName = "tb_blood_glucose";
                } else if (message.equals("MOTION")) {
                    objects = databaseHelper.getUnsentRecords(pub_id, "tb_motion");
                    tableName = "tb_motion";
                } else if (message.equals("SPECIMENS")) {
                    // 採血
                    objects = databaseHelper.getUnsentRecords(pub_id, "tb_specimens");
                    tableName = "tb_specimens";
                } else if (message.equals("ACCOUNT")) {
                    // アカウント情報
                    objects = databaseHelper.getUnsentRecords(pub_id, "tb_account");
                    tableName = "tb_account";
                }else if (message.equals("CAVI")) {
                    // CAVIデータ
                    objects = databaseHelper.getUnsentRecords(pub_id, "tb_cavi");
                    tableName = "tb_cavi";
                } else {
                    // 未知のメッセージはテーブル名なしで問い合わせる
                    objects = databaseHelper.getUnsentRecords(pub_id, null);
                }

                sendObjects = new ArrayList<CommonNetwork.SyncItem>();
                // One SyncItem per unsent record, with first as the ID and second as the POST
                // body. If records 5 and 6 are unsent and 5 is queued, only 6 is added.
                for (Pair<Integer, String> object : objects) {
                    CommonNetwork.SyncItem item = new CommonNetwork.SyncItem();
                    if (pending.contains(object.first) == false) {
                        item.recordId = object.first;
                        item.tableName = tableName;
                        item.postParameter = object.second;
                    } else {
                        continue;
                    }
                    // For the two VITAL tables, the body is parsed as JSON, raw_data is dropped
                    // and index_id is added; a body that fails to parse becomes null.
                    if ("tb_blood_pressure_vital".equals(tableName) || "tb_blood_pressure_qr_vital".equals(tableName)) {
                        // getLong returns 0 when index_id is absent, and that 0 is then written
                        // into the body.
                        Long index_id = bundle.getLong("index_id");
                        if (index_id != null) {
                            try {
                                JSONObject json = new JSONObject(item.postParameter);
                                json.remove("raw_data");        // raw_data は送信しない
                                json.put("index_id", index_id);
                                item.postParameter = json.toString();
                            } catch (JSONException e) {
                                item.postParameter = null;
                            }
                        }
                    }
                    sendObjects.add(item);
                }

                // The batch is started here only when it is the sole queued entry; otherwise
                // onPostEnd starts it once the batches ahead of it finish.
                if (sendObjects.size() > 0) {
                    // 同期登録を行う
                    pendingBatches.add(sendObjects);

                    // リストが一つしか存在しないときは先頭から処理開始 それ以外はキュー処理待ち
                    if (pendingBatches.size() == 1) {
                        // ネットワーク処理開始
                        try {
                            CommonNetwork.syncNext(context, this,sendObjects, 0);
                        } catch (DatabaseAccessTokenNullException e) {
                            e.printStackTrace();
                            // Treats the batch as finished, so it leaves the queue and the next
                            // batch gets its turn.
                            onPostEnd(sendObjects);
                        }
                    }
                }

            } else {
                // With an empty Bundle, the lookups below return null rather than needing a null
                // check on the extras.
                if (bundle == null) {
                    bundle = new Bundle();
                }
                // tableName now holds the daily key, and later the monthly key, which the check
                // methods receive in that position.
                tableName = databaseHelper.getDailyKey(pub_id);
                String receiveDate = bundle.getString("RECEIVE_DATE");
                String receiveMessage = bundle.getString("RECEIVE_MESSAGE");

                // A daily message runs the matching check with the daily key; ACTION and SPECIMENS
                // match but do nothing.
                if (receiveMessage != null) {
                    if (receiveMessage.equals("RECEIVE_MSG_WEIGHT")) {
                        ReceiveWeightData.checkWeight(context, databaseHelper, pub_id, tableName, receiveDate);
                    } else if (receiveMessage.equals("RECEIVE_MSG_ACTION")) {
                        // 歩数
                    } else if (receiveMessage.equals("RECEIVE_MSG_BLOOD_PRESSURE")) {
                        ReceivePressureData.checkBlood(context, databaseHelper, pub_id, tableName, receiveDate);
                    } else if (receiveMessage.equals("RECEIVE_MSG_GLUCOSE")) {
                        // 血糖値
                        ReceiveGlucoseData.checkGlucose(context, databaseHelper, pub_id, tableName, receiveDate);
                    } else if (receiveMessage.equals("RECEIVE_MSG_MOTION")) {
                        ReceiveMotionData.checkMotion(context, databaseHelper, pub_id, tableName, receiveDate);
                    } else if (receiveMessage.equals("RECEIVE_MSG_SPECIMENS")) {
                        // 採血
                    }
                    // Daily handling ends here, so the sync below runs only for the monthly or
                    // no-message case.
                    return;
                } else {
                    // Without a daily message, the monthly extras select an All check run with the
                    // monthly key, and processing continues on to the sync.
                    tableName = databaseHelper.getMonthlyKey(pub_id);
                    receiveDate = bundle.getString("RECEIVE_MONTH_DATE");
                    receiveMessage = bundle.getString("RECEIVE_MONTH_MESSAGE");

                    if (receiveMessage != null) {
                        if (receiveMessage.equals("RECEIVE_MONTH_MSG_WEIGHT")) {
                            ReceiveWeightData.checkWeightAll(context, databaseHelper, pub_id, tableName, receiveDate);
                        } else if (receiveMessage.equals("RECEIVE_MONTH_MSG_ACTION")) {

                            // 歩数
                        } else if (receiveMessage.equals("RECEIVE_MONTH_MSG_BLOOD_PRESSURE")) {
                            ReceivePressureData.checkBloodAll(context, databaseHelper, pub_id, tableName, receiveDate);
                        } else if (receiveMessage.equals("RECEIVE_MONTH_MSG_GLUCOSE")) {
                            // 血糖値
                            ReceiveGlucoseData.checkGlucoseAll(context, databaseHelper, pub_id, tableName, receiveDate);
                        } else if (receiveMessage.equals("RECEIVE_MONTH_MSG_MOTION")) {
                            ReceiveMotionData.checkMotionAll(context, databaseHelper, pub_id, tableName, receiveDate);
                        } else if (receiveMessage.equals("RECEIVE_MONTH_MSG_SPECIMENS")) {
                            // 採血
                        }
                    }
                }

                // The home update and full sync run only when the network is connected.
                if (NetworkUtils.isNetworkConnect(context) == true) {
                    // Homepage update
                    Intent updateIntent = new Intent("RECEIVE_MSG_HOME_UPDATE");
                    // LocalBroadcastManager delivers this only to receivers registered inside this
                    // app process.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(updateIntent);

                    // データをDBから取得
                    HashMap<Integer, List<String>> map = databaseHelper.getUnsentRecordMap(pub_id); //アップロードされていない各データのレコードを取得
                    // A TreeMap orders records by ascending ID, so keys 12, 3 and 7 are queued as
                    // 3, 7, 12.
                    TreeMap<Integer, List<String>> sortedMap = new TreeMap<Integer, List<String>>(map);
                    if (sortedMap.size() <= 0) {
                        return;
                    }

                    ArrayList<CommonNetwork.SyncItem> sendObjects = new ArrayList<CommonNetwork.SyncItem>();
                    for (Map.Entry<Integer, List<String>> entry : sortedMap.entrySet()) {
                        CommonNetwork.SyncItem syncItem = new CommonNetwork.SyncItem();
                        syncItem.recordId = entry.getKey().intValue();

                        // Index 0 holds the table name and index 1 the POST body, so each list
                        // needs at least two entries.
                        List<String> val = entry.getValue();
                        syncItem.postParameter = val.get(1);
                        syncItem.tableName = val.get(0);

                        // VITAL records are left out of this sync; their MESSAGE path adds
                        // index_id.
                        if ("tb_blood_pressure_vital".equals(syncItem.tableName) || "tb_blood_pressure_qr_vital".equals(syncItem.tableName)) {
                            // VITALデータは除外する
                        } else if (!isQueued(syncItem.recordId)) {
                            sendObjects.add(syncItem);
                            Objects.toString(entry.getValue());
                        }

                    }

                    // サーバーに送信する
                    if (sendObjects.size() > 0) {
                        // As in the MESSAGE path, this batch waits while earlier batches are
                        // still queued, and record IDs already queued are skipped.
                        pendingBatches.add(sendObjects);

                        if (pendingBatches.size() == 1) {
                            try {
                                CommonNetwork.syncNext(context, this, sendObjects, 0);
                            } catch (DatabaseAccessTokenNullException e) {
                                e.printStackTrace();
                                onPostEnd(sendObjects);
                            }
                        }
                    }
                }
            }
        } catch (DatabaseAccessTokenNullException e) {
            // A missing access token stops handling.
            e.printStackTrace();
        }
    }

    /**
     * Scans every item of every queued batch, so two batches of 50 items cost 100 comparisons on a
     * miss.
     */
    private static boolean isQueued(int recordId) {
        for (ArrayList<CommonNetwork.SyncItem> batch : pendingBatches) {
            for (CommonNetwork.SyncItem item : batch) {
                if (item.recordId == recordId) {
                    return true;
                }
            }
        }
        return false;
    }
}
