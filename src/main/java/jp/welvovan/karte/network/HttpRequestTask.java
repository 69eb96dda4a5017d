/*
 * Builds one OkHttp request from the stored method, optional JSON body and headers, runs it
 * synchronously in doInBackground, and keeps the status code and body text in two fields.
 * onPostExecute later reads those fields on the main thread. The fields start at 0 and null, so a
 * call that throws reaches the callback with exactly those values. Only urls[0] is read, so the
 * URL must be the first argument passed when the task is started.
 */
package jp.welvovan.karte.network;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * One JSON request on a background thread: executeOnExecutor(executor, url) sends it with the
 * given method (GET, POST, PUT, DELETE), the JSON body (if any) and extra headers, then hands
 * the status code and body text to the callback on the main thread (code 0 and a null body
 * when no answer came), followed by onComplete.
 */
public class HttpRequestTask extends AsyncTask<String, Void, Void> {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client is shared by every task, so its connection pool and dispatcher threads are reused
     * across requests.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Context context;
    private final CallBack callBack;
    private final JSONObject body;
    private final String method;
    private final Map<String, String> headers;

    private int responseCode = 0;
    private String responseBody = null;

    public HttpRequestTask(Context context, CallBack callBack, JSONObject body, String method) {
        this(context, callBack, body, method, null);
    }

    public HttpRequestTask(Context context, CallBack callBack, JSONObject body, String method, Map<String, String> headers) {
        this.context = context;
        this.callBack = callBack;
        this.body = body;
        this.method = method;
        this.headers = headers;
    }

    @Override
    protected Void doInBackground(String... urls) {
        Request.Builder builder = new Request.Builder()
                .url(urls[0])
                .addHeader("Accept", "application/json");
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        RequestBody requestBody = null;
        if (body != null) {
            requestBody = RequestBody.create(body.toString(), JSON);
        } else if (!"GET".equalsIgnoreCase(method) && !"DELETE".equalsIgnoreCase(method)) {
            // OkHttp requires a body for POST and PUT, so an empty JSON body is sent when none was
            // given. GET and DELETE are left without one.
            requestBody = RequestBody.create("", JSON);
        }
        // Upper-casing lets callers pass "post" or "Post", because OkHttp's body checks compare
        // the method name exactly as written.
        builder.method(method.toUpperCase(), requestBody);
        // try-with-resources closes the response, releasing its connection, after the body has
        // been read into a string.
        try (Response response = CLIENT.newCall(builder.build()).execute()) {
            responseCode = response.code();
            responseBody = response.body() != null ? response.body().string() : null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        // onResult always comes before onComplete. Without a callback, the result is dropped.
        if (callBack != null) {
            callBack.onResult(responseCode, responseBody);
            callBack.onComplete();
        }
    }
}
