/*
 * A broadcast receiver whose onReceive takes no action on the intent it is given.
 */
package jp.welvovan.karte.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * スマートフォン起動時の処理
 */
public class BootupReceiver extends BroadcastReceiver {

    public BootupReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // スマートフォンの起動完了時に実行される
    }
}
