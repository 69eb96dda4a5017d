/*
 * Downloads one day's meal records and hands the parsed JSON to UpdateFood.updateFood, tagged with
 * RECEIVE_DATA. On every onResult or onCancel path where that hand-off does not happen,
 * UpdateFood.sendCancelMessage is called instead. Whoever waits on the result therefore hears
 * either an update or a cancel once the request ends.
 */
package jp.welvovan.karte.other;

import android.content.Context;

import jp.welvovan.karte.db.DatabaseHelper;
import jp.welvovan.karte.network.CallBack;
import jp.welvovan.karte.network.HttpRequestTask;
import jp.welvovan.karte.otherdb.UpdateFood;
import jp.welvovan.karte.utils.BuildUtils;
import jp.welvovan.karte.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveFoodData {

    public static final String RECORD_DATE = "record_date";
    public static final String RECEIVE_DATA = "receive_data";
    public static final String RECEIVE_NONE = "receive_none_of_data";

    /**
     * 指定日の食事記録を取得
     */
    public static void checkFood(Context context, DatabaseHelper mDb, int mUserId, String token, String day) {
        final Context c = context;

        final CallBack callback = new CallBack() {
            @Override
            public void onProgress() {

            }

            @Override
            public void onResult(int resultCode, String result) {
                try {
                    if (resultCode == 200) {
                        if (result != null && result.length() > 2) {
                            JSONObject jsonObj = new JSONObject(result);
                            UpdateFood.updateFood(c, mDb, mUserId, jsonObj, RECEIVE_DATA);
                            // This return keeps the successful path away from the cancel notice
                            // below. A non-200 code, a body of two characters or fewer such as
                            // "{}", or a JSONException all fall through to that notice.
                            return;
                        }
                    } else {
                        ToastUtils.serverErrorToast(c, resultCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 更新できなかった場合はキャンセルを通知
                UpdateFood.sendCancelMessage(c);
            }

            @Override
            public void onCancel() {
                UpdateFood.sendCancelMessage(c);
            }

            public void onComplete() {
            }
        };

        try {
            final String url = BuildUtils.getDomain(context) + "/api/v1/patient/foods/" + day + token;

            final HttpRequestTask asyncTask = new HttpRequestTask(context, callback, null, "GET");
            // Plain execute runs on the task's default executor, while the other fetchers here
            // pass THREAD_POOL_EXECUTOR.
            asyncTask.execute(url);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

}
