/*
 * Connectivity check through ConnectivityManager's active network. It returns false when the
 * service is missing, no network is active, or the active one is not yet connected.
 */
package jp.welvovan.karte.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a network connection it can use now.
 */
public class NetworkUtils {
    public static boolean isNetworkConnect(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
