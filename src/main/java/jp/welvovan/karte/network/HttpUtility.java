/*
 * Sends blocking HTTP requests and returns the response body as a string, with every failure
 * raised as HttpUtilityException. deleteJson, getText and getJsonWithHeaders use HttpURLConnection
 * and accept only status 200. postForm does the same over HttpsURLConnection with a form body.
 * postJson uses OkHttp, accepts 200 or 201 and keeps the error body. A rejected status becomes the
 * exception's result code, while any other thrown Exception is wrapped with result code -1. Each
 * call opens its own connection or client, shares no state and waits until the reply is read.
 */
package jp.welvovan.karte.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public final class HttpUtility {

    /**
     * Plain holder for a status code and body text, with no logic of its own.
     */
    public static final class ResultHolder {
        public int code;

        public String text;
    }

    /**
     * Issues a DELETE with JSON content headers and returns the body. Headers from map go through
     * addRequestProperty, so a key that repeats a default such as Accept adds a second value
     * instead of replacing it; a null map adds none.
     */
    public static String deleteJson(String jsonurl, Map<String, String> map) throws HttpUtilityException {
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(jsonurl).openConnection();
            httpURLConnection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
            httpURLConnection.setRequestProperty("Content-type", "application/json");
            httpURLConnection.setRequestProperty("Accept", "application/json");
            httpURLConnection.setRequestMethod("DELETE");
            if (map != null) {
                for (String key : map.keySet()) {
                    httpURLConnection.addRequestProperty(key, map.get(key));
                }
            }

            // Only 200 counts as success, so even 204 throws, carrying 204 as its result code.
            if (httpURLConnection.getResponseCode() != 200) {
                httpURLConnection.disconnect();
                HttpUtilityException httpUtilityException = new HttpUtilityException();
                httpUtilityException.setResultCode(httpURLConnection.getResponseCode());
                throw httpUtilityException;
            }
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            String result = "";
            // Lines are joined with no separator, so a body of "a\nb" comes back as "ab", and an
            // empty body gives "".
            for (String readLine = bufferedReader.readLine(); readLine != null; readLine = bufferedReader.readLine()) {
                result = result + readLine;
            }
            bufferedReader.close();
            httpURLConnection.disconnect();
            return result;
        } catch (HttpUtilityException e) {
            throw e;
        } catch (Exception e) {
            HttpUtilityException wrapped = new HttpUtilityException(e);
            wrapped.setResultCode(-1);
            throw wrapped;
        }
    }

    /**
     * Plain GET with only a User-Agent header; the body is read and flattened the same way as in
     * deleteJson.
     */
    public static String getText(String url) throws HttpUtilityException {
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
            if (httpURLConnection.getResponseCode() != 200) {
                httpURLConnection.disconnect();
                HttpUtilityException httpUtilityException = new HttpUtilityException();
                httpUtilityException.setResultCode(httpURLConnection.getResponseCode());
                throw httpUtilityException;
            }
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            String result = "";
            for (String readLine = bufferedReader.readLine(); readLine != null; readLine = bufferedReader.readLine()) {
                result = result + readLine;
            }
            bufferedReader.close();
            httpURLConnection.disconnect();
            return result;
        } catch (HttpUtilityException e) {
            throw e;
        } catch (Exception e) {
            HttpUtilityException wrapped = new HttpUtilityException(e);
            wrapped.setResultCode(-1);
            throw wrapped;
        }
    }

    /**
     * Only when json is non-null are the content headers, the map headers and the UTF-8 JSON POST
     * body added, so a null json sends a GET with no extra headers.
     */
    public static String postJson(String url, JSONObject json, Map<String, String> map) throws HttpUtilityException {
        String errorContents = null;
        InputStream inputStream;
        try {
            Request.Builder builder = new Request.Builder().url(url);
            if (json != null) {
                builder.addHeader("Content-type", "application/json");
                builder.addHeader("Accept", "application/json");
                if (map != null) {
                    for (String next : map.keySet()) {
                        builder.addHeader(next, (String) map.get(next));
                    }
                }

                builder.post(RequestBody.create(json.toString(), MediaType.parse("application/json; charset=UTF-8")));
            }

            // A new OkHttpClient is made on each call, and execute blocks until the response
            // arrives.
            Response response = new OkHttpClient().newCall(builder.build()).execute();
            inputStream = response.body().byteStream();
            // Status 200 or 201 is accepted. For any other status the body is read into
            // resultContents when possible, and a read failure leaves it null rather than hiding
            // the status code.
            if (inputStream == null || !(response.code() == 200 || response.code() == 201)) {
                if (inputStream != null) {
                    try {
                        errorContents = readStream(inputStream);
                    } catch (Exception e) {
                        // the error contents stay null when the body can't be read
                    }
                }
                HttpUtilityException httpUtilityException = new HttpUtilityException();
                httpUtilityException.setResultCode(response.code());
                httpUtilityException.setResultContents(errorContents);
                throw httpUtilityException;
            }
            // readStream closes the body stream once it reaches the end.
            return readStream(inputStream);
        } catch (HttpUtilityException e) {
            throw e;
        } catch (Exception e) {
            // Non-HTTP failures are printed and then wrapped with result code -1, as in the other
            // methods.
            e.printStackTrace();
            HttpUtilityException wrapped = new HttpUtilityException(e);
            wrapped.setResultCode(-1);
            e.getLocalizedMessage();
            throw wrapped;
        }
    }

    /**
     * Reads lines until end of input and joins them without separators, then closes the stream; an
     * empty stream returns "".
     */
    public static String readStream(InputStream inputStream) throws IOException {
        BufferedReader buffer = new BufferedReader(new InputStreamReader(inputStream));
        String output = "";
        while (true) {
            String tempStr = buffer.readLine();
            if (tempStr == null) {
                inputStream.close();
                return output;
            }
            output = output + tempStr;
        }
    }

    /**
     * GET with JSON content headers. Unlike deleteJson, map entries use setRequestProperty, so a
     * key such as Accept replaces the default value instead of adding to it.
     */
    public static String getJsonWithHeaders(String jsonurl, Map<String, String> map) throws HttpUtilityException {
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(jsonurl).openConnection();
            httpURLConnection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
            httpURLConnection.setRequestProperty("Content-type", "application/json");
            httpURLConnection.setRequestProperty("Accept", "application/json");
            if (map != null) {
                for (String key : map.keySet()) {
                    httpURLConnection.setRequestProperty(key, map.get(key));
                }
            }

            if (httpURLConnection.getResponseCode() != 200) {
                httpURLConnection.disconnect();
                HttpUtilityException httpUtilityException = new HttpUtilityException();
                httpUtilityException.setResultCode(httpURLConnection.getResponseCode());
                throw httpUtilityException;
            }
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            String result = "";
            for (String readLine = bufferedReader.readLine(); readLine != null; readLine = bufferedReader.readLine()) {
                result = result + readLine;
            }
            bufferedReader.close();
            httpURLConnection.disconnect();
            return result;
        } catch (HttpUtilityException e) {
            throw e;
        } catch (Exception e) {
            HttpUtilityException wrapped = new HttpUtilityException(e);
            wrapped.setResultCode(-1);
            throw wrapped;
        }
    }

    /**
     * Each pair is written as &key=value with only the value URL-encoded as UTF-8, so {a=1, b="x
     * y"} yields "&a=1&b=x+y" in HashMap iteration order. A null value becomes the text null, and
     * a null params map throws and is wrapped with -1.
     */
    public static String postForm(String url, HashMap postDataParams, Map<String, String> map) throws HttpUtilityException {
        StringBuilder text = new StringBuilder("");
        try {
            for (Object next : postDataParams.keySet()) {
                text.append("&" + next + "=");
                text.append(URLEncoder.encode(String.valueOf(postDataParams.get(next)), "UTF-8"));
            }

            // The cast needs an https URL; an http URL makes it fail, and the ClassCastException
            // is wrapped with result code -1.
            HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) new URL(url).openConnection();
            httpsUrlConnection.setRequestMethod("POST");
            httpsUrlConnection.setRequestProperty("User-Agent", "Mozilla/5.0");
            httpsUrlConnection.setRequestProperty("Accept-Language", "UTF-8");
            if (map != null) {
                for (String key : map.keySet()) {
                    httpsUrlConnection.setRequestProperty(key, (String) map.get(key));
                }
            }

            // setDoOutput must come before getOutputStream, and the writer is flushed so its
            // buffered text reaches the connection before getResponseCode completes the request.
            httpsUrlConnection.setDoOutput(true);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(httpsUrlConnection.getOutputStream());
            outputStreamWriter.write(text.toString());
            outputStreamWriter.flush();
            int responseCode = httpsUrlConnection.getResponseCode();
            System.out.println("\nSending 'POST' request to URL : " + url);
            System.out.println("Post parameters : " + postDataParams.keySet());
            System.out.println("Response Code : " + responseCode);
            if (responseCode != 200) {
                httpsUrlConnection.disconnect();
                HttpUtilityException httpUtilityException = new HttpUtilityException();
                httpUtilityException.setResultCode(responseCode);
                throw httpUtilityException;
            }
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpsUrlConnection.getInputStream()));
            StringBuffer stringBuffer = new StringBuffer();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                // Unlike the other readers, each line keeps a trailing newline, so "a\nb" comes
                // back as "a\nb\n".
                stringBuffer.append(readLine + "\n");
            }
            bufferedReader.close();
            if (httpsUrlConnection.getResponseCode() != 200) {
                httpsUrlConnection.disconnect();
                HttpUtilityException httpUtilityException = new HttpUtilityException();
                httpUtilityException.setResultCode(httpsUrlConnection.getResponseCode());
                throw httpUtilityException;
            }
            String result = stringBuffer.toString();
            httpsUrlConnection.disconnect();
            return result;
        } catch (HttpUtilityException e) {
            throw e;
        } catch (Exception e) {
            HttpUtilityException wrapped = new HttpUtilityException(e);
            wrapped.setResultCode(-1);
            throw wrapped;
        }
    }

    /**
     * Carries the outcome of a failed call: resultCode is the HTTP status or -1, within this class
     * only postJson sets resultContents, and resultMessage is set only through the String
     * constructor or its setter. It extends Throwable, so a catch for Exception does not catch it.
     */
    public static class HttpUtilityException extends Throwable {

        protected String resultMessage = null;
        protected String resultContents = null;
        protected int resultCode = -1;

        public int getResultCode() {
            return this.resultCode;
        }

        public String getResultContents() {
            return this.resultContents;
        }

        public String getResultMessage() {
            return this.resultMessage;
        }

        public void setResultCode(int resultCode) {
            this.resultCode = resultCode;
        }

        public void setResultContents(String resultContents) {
            this.resultContents = resultContents;
        }

        public void setResultMessage(String resultMessage) {
            this.resultMessage = resultMessage;
        }

        public HttpUtilityException(Throwable cause) {
            super(cause);
        }

        public HttpUtilityException(String resultMessage) {
            this.resultMessage = resultMessage;
        }

        public HttpUtilityException() {
        }
    }
}
