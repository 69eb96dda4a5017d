/*
 * Fetches the patient's unread-notification count from the server and mirrors it onto a badge
 * TextView and into the local database through DatabaseHelper.updateNotification. getNotifications
 * builds a CallBack, then starts an HttpRequestTask GET on AsyncTask's THREAD_POOL_EXECUTOR. The
 * call therefore returns at once, and the badge and the stored count change only later, when
 * onResult runs with a 200 response.
 */
package jp.welvovan.karte.network.record;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import jp.welvovan.karte.db.DatabaseHelper;
import jp.welvovan.karte.network.CallBack;
import jp.welvovan.karte.network.HttpRequestTask;
import jp.welvovan.karte.utils.BuildUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkNotifications {

    public static void getNotifications(final Context context, final DatabaseHelper dh,
                                        final int userId, final String token, final TextView tv) {
        final CallBack callback = new CallBack() {
            @Override
            public void onProgress() {

            }

            @Override
            public void onResult(int resultCode, String result) {
                try {
                    if (resultCode == 200) {
                        // A body of two characters or fewer, such as "{}", is ignored, so the
                        // badge and the stored count stay as they were.
                        if (result != null && result.length() > 2) {
                            JSONObject jsonObj = new JSONObject(result);
                            // getInt throws JSONException when "notifications" is missing or not
                            // numeric, and the catch below only logs it, so nothing is updated. A
                            // negative value matches neither branch and is ignored the same way.
                            final Integer number = jsonObj.getInt("notifications");
                            // A count of 0 hides the TextView and resets the stored count.
                            if (number > 0) {
                                tv.setVisibility(View.VISIBLE);
                                tv.setText(String.valueOf(number));
                                dh.updateNotification(userId, number);
                            } else if (number == 0) {
                                tv.setVisibility(View.GONE);
                                dh.updateNotification(userId, number);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {

            }

            public void onComplete() {
            }
        };
        try {
            final String url = BuildUtils.getDomain(context) + "/api/v1/patient/notifications" + token;
            final HttpRequestTask asyncTask = new HttpRequestTask(context, callback, null, "GET");
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

}
