/*
 * Loads ad images one URL at a time and reports the collected items through resultListener once
 * every URL has been visited. loadAdImages recurses: each call either starts an AdImageLoader for
 * the URL at index, whose callback then moves on to index+1, or skips straight to index+1 when the
 * URL is null, empty or the literal text "null". resultListener is called directly at the end, so
 * it must be set before loading starts.
 */
package jp.welvovan.karte.network.record;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

import org.json.JSONArray;

public final class NetworkAdList {
    public NetworkAdResultListener resultListener = null;
    public interface NetworkAdEndListener {
    }

    // ############################
    // # 広告情報読み込み
    // ############################
    public interface NetworkAdResultListener {
        void onAdsLoaded(JSONArray results, ArrayList<AdItem> adItems);
    }

    public final void loadAdImages(final Context context, final int adType, final JSONArray results, final ArrayList<AdItem> adItems, final ArrayList<String> siteAdUrls, final int index) {
        // Recursion ends here: with three URLs, the call at index 3 hands results and adItems to
        // the listener.
        if (index >= siteAdUrls.size()) {
            resultListener.onAdsLoaded(results, adItems);
            return;
        }

        String adUrl = siteAdUrls.get(index);
        if (adUrl != null && adUrl.length() > 0 && !adUrl.equals("null")) {
            // 広告の画像
            ImageLoadCallback callback = new ImageLoadCallback() {
                @Override
                public final void onLoaded(boolean result, byte[] responseBody) {
                    if (result) {
                        // AdItem をつくり　登録する
                        AdItem adItem = new AdItem();

                        String adUrl = siteAdUrls.get(index);

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        // With inJustDecodeBounds set, this only fills options with the image size
                        // and allocates no bitmap.
                        BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length, options);

                        adItems.add(adItem);
                    }
                    loadAdImages(context, adType, results, adItems, siteAdUrls, index+1);
                }
            };

            AdImageLoader adImageLoader = new AdImageLoader(adUrl, callback,  context, adType);
            adImageLoader.start();
        } else {
            // 次の画像へ進む
            loadAdImages(context, adType, results, adItems, siteAdUrls, index+1);
        }
    }

    /*
    広告情報クラス
     */
    public final static class AdItem {

    }
}
