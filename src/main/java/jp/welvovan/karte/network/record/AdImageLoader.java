/*
 * Runs one GET for the image url on its own thread and reads the whole body into memory, but only
 * on a 2xx answer with a body. The outcome is posted through a main-looper Handler, so
 * ImageLoadCallback.onLoaded runs on the UI thread. Start it with start(): run() blocks until the
 * download ends.
 */
package jp.welvovan.karte.network.record;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one ad image on a worker thread and hands the bytes to its callback on the main
 * thread (result false and no bytes when the download fails).
 */
public final class AdImageLoader extends Thread {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String url;
    private final ImageLoadCallback callback;
    private final Context context;
    private final int adType;

    public AdImageLoader(String url, ImageLoadCallback callback, Context context, int adType) {
        this.url = url;
        this.callback = callback;
        this.context = context;
        this.adType = adType;
    }

    @Override
    public void run() {
        boolean result = false;
        // Starts as an empty array, so the callback never receives null bytes, even when the
        // download fails.
        byte[] bytes = new byte[0];
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (response.isSuccessful() && body != null) {
                bytes = body.bytes();
                result = true;
            }
        } catch (IOException | IllegalArgumentException e) {
            // A malformed url makes Request.Builder.url throw IllegalArgumentException. It is
            // caught here so the callback still runs, with false.
            e.printStackTrace();
        }
        final boolean loaded = result;
        final byte[] responseBody = bytes;
        new Handler(Looper.getMainLooper()).post(() -> callback.onLoaded(loaded, responseBody));
    }
}
