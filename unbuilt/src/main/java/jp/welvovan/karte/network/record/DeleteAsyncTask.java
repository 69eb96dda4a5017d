/*
 * Sends a Volley DELETE request to a caller-supplied URL, with a JSON body holding the access
 * token and the user id. deleteInfo builds a request queue and wraps the body in a
 * JsonObjectRequest whose getHeaders and getBody are overridden. It then attaches a retry policy
 * and enqueues the request. The method returns before the request completes, and the response or
 * any error is only logged.
 */
package jp.welvovan.karte.network.record;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteAsyncTask {

    private static final String TAG = DeleteAsyncTask.class.getSimpleName();

    public static void deleteInfo(final Context context, int userId, JSONArray jAry, String url, String token) {
        final HurlStack hurlStack = new HurlStack();
        RequestQueue queue;
        // Below KITKAT the queue gets an explicit HurlStack; from KITKAT on,
        // Volley.newRequestQueue picks its default stack.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            queue = Volley.newRequestQueue(context, hurlStack);
        } else {
            queue = Volley.newRequestQueue(context);
        }

        // If either put fails, the exception is only printed, and the request still goes out with
        // whatever keys were added.
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("access_token", token);
            jObj.put("user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace(System.err);
        }
        JsonObjectRequest putRequest = new JsonObjectRequest(Request.Method.DELETE, url, jObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString());
                        try {
                            response.getJSONObject("AlertField");
                        } catch (Exception e) {
                            e.printStackTrace(System.err);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", error.toString());
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                return headers;
            }

            @Override
            public byte[] getBody() {
                // bytes stays null if UTF-8 encoding throws, so getBody then returns null.
                byte[] bytes = null;
                try {
                    bytes = jObj.toString().getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return bytes;
            }
        };
        int custom_timeout_ms = 10 * 1000;
        int custom_max_retry = 1;
        // The initial timeout is 10 s with one retry. DefaultRetryPolicy adds the current timeout
        // times the 1.0 multiplier on each retry, so the retry waits 20 s.
        final DefaultRetryPolicy mPolicy = new DefaultRetryPolicy(custom_timeout_ms, custom_max_retry, 1.0f);
        putRequest.setRetryPolicy(mPolicy);
        queue.add(putRequest);
    }


}
