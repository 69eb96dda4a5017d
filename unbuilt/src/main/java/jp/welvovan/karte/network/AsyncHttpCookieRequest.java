/*
 * Sends one GET request through a caller-supplied DefaultHttpClient to the dashboard path of the
 * domain returned by BuildUtils.getDomain. On a 200 response the body is printed to standard
 * output, along with the number of cookies now in the client's cookie store; other statuses are
 * ignored. Network and protocol errors are caught and printed, so the task completes with a null
 * result either way.
 */
package jp.welvovan.karte.network;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;

import jp.welvovan.karte.utils.BuildUtils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class AsyncHttpCookieRequest extends AsyncTask<Uri.Builder, Void, String> {

    /**
     * Shared with the caller, so cookies received here stay in its cookie store for later
     * requests.
     */
    private DefaultHttpClient mHttpClient;
    private Context mContext;

    public AsyncHttpCookieRequest(DefaultHttpClient httpClient, Context context) {
        mHttpClient = httpClient;
        mContext = context;
    }

    @Override
    protected String doInBackground(Uri.Builder... params) {
        httpGet();
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
    }

    private void httpGet() {

        // Sets the connect timeout to 10,000 ms on the shared client's parameters, so it also
        // applies to other requests made with that client.
        HttpConnectionParams.setConnectionTimeout(mHttpClient.getParams(), 10 * 1000 /*msec*/);
        // 接続先 URL
        String url = BuildUtils.getDomain(mContext) + "/user/#/dashboard";
        // GETメソッドでの接続クラス
        HttpGet httpGet = new HttpGet(url);

        // 実行
        try {
            mHttpClient.execute(httpGet, new ResponseHandler<String>() {
                @Override
                public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
                    switch (response.getStatusLine().getStatusCode()) {
                        case HttpStatus.SC_OK :
                            System.out.println(EntityUtils.toString(
                                    response.getEntity(), HTTP.UTF_8));
                            // Counts all cookies held by the client, including any stored before
                            // this request.
                            List<Cookie> cookies = mHttpClient.getCookieStore().getCookies();
                            // クッキーの値は出力せず件数のみ出力
                            System.out.println(cookies.size());
                            break;
                        default :
                            break;
                    }
                    return null;
                }
            });
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
