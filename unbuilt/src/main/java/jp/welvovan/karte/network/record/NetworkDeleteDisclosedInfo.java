/*
 * Deletes a patient's partner-disclosure record on the server and reports the outcome through
 * DeleteDisclosedInfoListener. deleteDisclosedInfo hands deleteInfo to Tasks.executeInBackground
 * on THREAD_POOL_EXECUTOR and returns null at once. The outcome arrives later in the Completion,
 * which calls deleteDisclosedInfoDone with true only when deleteInfo returned a non-null status
 * line.
 */
package jp.welvovan.karte.network.record;

import android.content.Context;
import android.os.AsyncTask;

import jp.welvovan.karte.network.BackgroundWork;
import jp.welvovan.karte.network.Completion;
import jp.welvovan.karte.network.Tasks;
import jp.welvovan.karte.utils.BuildUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class NetworkDeleteDisclosedInfo {

    public static String deleteDisclosedInfo(final Context context,
                                             final int patientId,
                                             final String token,
                                             final DeleteDisclosedInfoListener listener) {
        Tasks.executeInBackground(context, new BackgroundWork<String>() {
            @Override
            public String doInBackground() throws Exception {
                return deleteInfo(context, patientId, token);
            }
        }, new Completion<String>() {
            @Override
            public void onSuccess(Context context, String info) {
                System.out.println("successfully delete partner info!");
                // deleteInfo catches every exception itself and returns null, so server or network
                // failures inside it come back as a null result, which is reported as false,
                // rather than as an exception.
                listener.deleteDisclosedInfoDone(info != null);
            }

            @Override
            public void onError(Context context, Exception e) {
                System.out.println("failed..... :" + e);
                listener.deleteDisclosedInfoDone(false);
            }
        }, AsyncTask.THREAD_POOL_EXECUTOR);

        return null;
    }

    private static String deleteInfo(Context context, int patientId, String token) {
        String jsonStr = null;
        try {
            final String url = BuildUtils.getDomain(context) + "/api/v1/patient/partners/patients/" + patientId + token;

            HttpParams httpParameters = new BasicHttpParams();
            // 15000 ms applies both to connecting and to waiting on the socket. A timeout throws,
            // and the catch below turns it into null.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
            HttpConnectionParams.setSoTimeout(httpParameters, 15000);
            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpDelete httpDelete = new HttpDelete(url);

            HttpResponse response = httpClient.execute(httpDelete);
            // The status line is compared as text. A line such as "HTTP/1.1 200 OK" contains "200"
            // and is returned as the result; any other line yields null after the response body is
            // printed.
            jsonStr = response.getStatusLine().toString();

            if (!jsonStr.contains("200")) {
                System.out.println("ERROR has occurred:" + EntityUtils.toString(response.getEntity()));
                jsonStr = null;
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
            jsonStr = null;
        }
        return jsonStr;
    }

    public interface DeleteDisclosedInfoListener {
        void deleteDisclosedInfoDone(boolean isSuccess);
    }

}
